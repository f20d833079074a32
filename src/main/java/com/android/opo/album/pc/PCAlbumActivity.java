/*
 * Empty activity that adds no members of its own, so all its behaviour comes from BaseActivity.
 */
package com.android.opo.album.pc;

import com.android.opo.BaseActivity;

public class PCAlbumActivity extends BaseActivity {
}
