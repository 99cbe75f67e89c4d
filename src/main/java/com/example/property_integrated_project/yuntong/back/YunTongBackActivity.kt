/*
 * Declares YunTongBackActivity as a class with no body or members.
 */
package com.example.property_integrated_project.yuntong.back

class YunTongBackActivity
