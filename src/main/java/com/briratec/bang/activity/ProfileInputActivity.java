/*
 * Declares an activity subclass with no behaviour of its own.
 */
package com.briratec.bang.activity;

public class ProfileInputActivity extends BaseActivity {

}
