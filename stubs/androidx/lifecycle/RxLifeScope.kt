// Stand-in for rxlife-coroutine's lifecycle extension (JitPack only, not served here).
package androidx.lifecycle

import com.rxlife.coroutine.RxLifeScope

val LifecycleOwner.rxLifeScope: RxLifeScope
    get() = RxLifeScope(this)
