package com.miterix.vis;

import android.app.Activity;

// TODO(issue 5): the photos of the album saved under Album_Detail/Album_Id
public class ImageGrid2 extends Activity {
}
