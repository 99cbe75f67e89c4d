/*
 * Records each insert and gives it a fresh temp file, which openFile hands back so that tests can
 * check the bytes written. Ids are 1-based positions in insertion order, so the first insert
 * returns uri/1, and opening uri/1 opens files[0].
 */
package com.example.property_integrated_project.testing

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import org.robolectric.Robolectric

/**
 * The album (media store) as the tests see it: Robolectric's own refuses the wildcard image type that
 * utilcode saves pictures with. It keeps each saved item and its bytes.
 */
class AlbumProvider : ContentProvider() {
    val saved = ArrayList<ContentValues>()
    val files = ArrayList<File>()

    companion object {
        // Registers an instance under MediaStore.AUTHORITY, so content resolver calls on media
        // URIs reach this class.
        fun install(): AlbumProvider = Robolectric.setupContentProvider(AlbumProvider::class.java, MediaStore.AUTHORITY)
    }

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // A copy is kept, so later changes the caller makes to its values do not reach the test.
        saved.add(ContentValues(values))
        files.add(File.createTempFile("album", null))
        return ContentUris.withAppendedId(uri, saved.size.toLong())
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(files[ContentUris.parseId(uri).toInt() - 1], ParcelFileDescriptor.parseMode(mode))

    /**
     * Updates report one affected row but change nothing; query, getType and delete also give
     * fixed answers.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 1

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
}
