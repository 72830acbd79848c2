// Stand-in for rxlifecycle-components' RxAppCompatActivity, whose served versions extend the old
// support library: the same base over AndroidX's AppCompatActivity.
package com.trello.rxlifecycle.components.support;

import androidx.appcompat.app.AppCompatActivity;

public abstract class RxAppCompatActivity extends AppCompatActivity {
}
