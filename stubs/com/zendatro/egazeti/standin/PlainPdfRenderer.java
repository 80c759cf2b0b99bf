/*
 * Stand-in for android.graphics.pdf.PdfRenderer, used by DauPdfReader only where that class cannot
 * run: its constructor fails with a LinkageError when the platform's native PDF support is missing
 * (as on a JVM host such as Robolectric's Android).
 * It does no drawing: it counts the page objects (/Type /Page) of an uncompressed PDF and gives one
 * blank white bitmap per page, with the page's /MediaBox proportions (US Letter when it has none).
 * A file without the PDF header, without its end marker (%%EOF, so a cut-off download) or
 * without any page cannot be opened: the constructor throws IOException, as PdfRenderer does.
 */
package com.zendatro.egazeti.standin;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlainPdfRenderer {

  private static final Pattern OBJECT = Pattern.compile("\\d+\\s+\\d+\\s+obj(.*?)endobj", Pattern.DOTALL);
  private static final Pattern PAGE_TYPE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
  private static final Pattern MEDIA_BOX = Pattern.compile(
      "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

  /** Width and height in points of each page, in file order. */
  private final List<float[]> pageSizes = new ArrayList<>();

  public PlainPdfRenderer(File file) throws IOException {
    byte[] bytes;
    try (InputStream input = new FileInputStream(file)) {
      bytes = input.readAllBytes();
    }
    String pdf = new String(bytes, StandardCharsets.ISO_8859_1);
    if (!pdf.startsWith("%PDF-") || !pdf.substring(Math.max(0, pdf.length() - 1024)).contains("%%EOF")) {
      throw new IOException("not a PDF document or an incomplete one: " + file);
    }
    Matcher object = OBJECT.matcher(pdf);
    while (object.find()) {
      String body = object.group(1);
      int streamStart = body.indexOf("stream");
      String dictionary = streamStart < 0 ? body : body.substring(0, streamStart);
      if (!PAGE_TYPE.matcher(dictionary).find()) {
        continue;
      }
      float[] size = {612, 792};
      Matcher box = MEDIA_BOX.matcher(dictionary);
      if (box.find()) {
        size[0] = Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)));
        size[1] = Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)));
      }
      pageSizes.add(size);
    }
    if (pageSizes.isEmpty()) {
      throw new IOException("no pages in " + file);
    }
  }

  public int getPageCount() {
    return pageSizes.size();
  }

  /** A blank page widthPixels wide, as high as the page's proportions give. */
  public Bitmap renderPage(int index, int widthPixels) {
    float[] size = pageSizes.get(index);
    int height = Math.max(1, Math.round(widthPixels * size[1] / Math.max(1f, size[0])));
    Bitmap bitmap = Bitmap.createBitmap(widthPixels, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.WHITE);
    return bitmap;
  }
}
