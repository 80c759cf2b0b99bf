// Stand-in for the vendored MuPDF viewer's CorruptedFileInterface (com.artifex.mupdf.interfaces, not
// in the tree): told by the reader when a downloaded file cannot be opened.
package com.artifex.mupdf.interfaces;

public interface CorruptedFileInterface {

    String onFailedToOpenFile(String s);
}
