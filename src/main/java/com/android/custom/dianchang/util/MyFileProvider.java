/*
 * Subclasses FileProvider without adding any behaviour of its own.
 */
package com.android.custom.dianchang.util;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
  //此处不用任何代码，只是继承FileProvider便可；
}
