/*
 * Renders a PDF file named by the launching intent into an ImageView one page at a time, and can
 * pull plain text out of the same file for a read-aloud screen. onCreate calls openDocument, which
 * sets either pdfRenderer or plainPdfRenderer along with pageCount; renderPage later uses
 * whichever of the two is set, so openDocument must succeed before any showPage call. showPage is
 * the only place that moves currentPage, and it saves the index through MUNUtilites on each
 * accepted move. A file that fails to open goes to reportUnopenableFile, which always ends the
 * activity.
 */
package com.zendatro.egazeti.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.artifex.mupdf.interfaces.CorruptedFileInterface;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.MunFileDownloader;
import com.zendatro.egazeti.standin.PlainPdfRenderer;
import com.zendatro.egazeti.utilities.MUNMessage;
import com.zendatro.egazeti.utilities.MUNUtilites;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;

/**
 * Shows the PDF of the intent's file Uri one page at a time, starting at the page it was left at.
 * Its "S mode" action opens the document's text in DtTxtHighlightActivity, which reads it aloud.
 * Callers set the publication category and language (MUNUtilites) for the title, and
 * "sourceAvtivityName": "dtFromOtherActivities" for a download, "fromXrayMode" for a device file.
 */
public class DauPdfReader extends AppCompatActivity {

  /**
   * Item id of the single action added in onCreateOptionsMenu; onOptionsItemSelected matches on
   * it.
   */
  private static final int S_MODE_MENU_ID = 1;

  Toolbar toolbar;
  ImageView pageImageView;
  TextView pageNumberTextView;
  Button previousPageButton, nextPageButton;

  File documentFile;
  String sourceActivityName;
  /**
   * openDocument sets exactly one of these two; renderPage takes a null pdfRenderer to mean
   * plainPdfRenderer is in use.
   */
  PdfRenderer pdfRenderer;
  PlainPdfRenderer plainPdfRenderer;
  /**
   * openDocument rejects zero, so the clamp in onCreate and the bounds in showPage can count on at
   * least one page.
   */
  int pageCount;
  /**
   * Zero-based index of the page on screen.
   */
  int currentPage;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dau_pdf_reader);

    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // The title comes from the category and language preferences the caller stored before starting
    // this activity.
    Objects.requireNonNull(getSupportActionBar()).setTitle(readerTitle());
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setTitleTextColor(Color.WHITE);

    pageImageView = findViewById(R.id.reader_page_image);
    pageNumberTextView = findViewById(R.id.reader_page_number);
    previousPageButton = findViewById(R.id.reader_previous_page);
    nextPageButton = findViewById(R.id.reader_next_page);

    boolean swahili = MUNUtilites.iSwahiliLanguage(this);
    previousPageButton.setText(swahili ? R.string.reader_previous_sw : R.string.reader_previous_en);
    nextPageButton.setText(swahili ? R.string.reader_next_sw : R.string.reader_next_en);
    // showPage drops an index past either end, so these listeners need no bounds checks of their
    // own.
    previousPageButton.setOnClickListener(v -> showPage(currentPage - 1));
    nextPageButton.setOnClickListener(v -> showPage(currentPage + 1));

    // The extra key is spelled exactly as callers send it, and its value decides in
    // reportUnopenableFile whether the failed file counts as a download.
    sourceActivityName = getIntent().getStringExtra("sourceAvtivityName");
    Uri documentUri = getIntent().getData();
    // documentFile is still null on this path, so reportUnopenableFile shows its message and does
    // not call the downloader.
    if (documentUri == null || documentUri.getPath() == null) {
      reportUnopenableFile();
      return;
    }
    documentFile = new File(documentUri.getPath());
    try {
      openDocument(documentFile);
    } catch (IOException | SecurityException e) {
      e.printStackTrace();
      reportUnopenableFile();
      return;
    }

    // One document keeps its page: the last one opened, stored with its path.
    String documentPath = documentFile.getAbsolutePath();
    // Any document other than the last one opened starts at the first page.
    int startPage = 0;
    if (documentPath.equals(MUNUtilites.getPublicationFullPath(this))) {
      // Clamped to the last page, so a stored 12 on a 10-page document gives 9; a negative stored
      // value is later dropped by showPage.
      startPage = Math.min(MUNUtilites.getCurrentPageNumber(this), pageCount - 1);
    }
    // The path is stored only after the comparison above, so the next opening of this same file
    // finds a match and resumes.
    MUNUtilites.setPublicationFullPath(this, documentPath);
    MUNUtilites.setPublicationUri(this, documentUri.toString());
    showPage(startPage);
  }

  /**
   * Android's PdfRenderer opens the file; where PdfRenderer itself cannot run (its construction
   * fails with a LinkageError when the platform's native PDF support is missing, as on a JVM host),
   * the plain stand-in counts the pages and gives blank ones.
   */
  private void openDocument(File file) throws IOException {
    // Opened read-only; on the PdfRenderer path the renderer takes ownership of this descriptor
    // and releases it when closed in onDestroy.
    ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    try {
      pdfRenderer = new PdfRenderer(descriptor);
      pageCount = pdfRenderer.getPageCount();
    } catch (LinkageError e) {
      // No renderer took the descriptor here, so it is closed explicitly; PlainPdfRenderer is
      // given the File instead.
      descriptor.close();
      plainPdfRenderer = new PlainPdfRenderer(file);
      pageCount = plainPdfRenderer.getPageCount();
    }
    // An empty document becomes an IOException, so onCreate reports it the same way as an
    // unreadable file, whichever renderer was used.
    if (pageCount == 0) {
      throw new IOException("no pages in " + file);
    }
  }

  /**
   * A download that cannot be opened is handed to the downloader's CorruptedFileInterface, which
   * deletes it (so the next Read downloads it again) and tells the user; any other file is reported
   * here.
   */
  private void reportUnopenableFile() {
    if ("dtFromOtherActivities".equals(sourceActivityName) && documentFile != null) {
      // The downloader takes a CategoryItem, so one is built that carries only the file name as
      // its publication name.
      CategoryItem stalledDownload = new CategoryItem();
      stalledDownload.setPublicationName(documentFile.getName());
      CorruptedFileInterface corruptedFile = MunFileDownloader.getSharedFileDownloader(this, stalledDownload, "downloads");
      corruptedFile.onFailedToOpenFile(documentFile.getAbsolutePath());
    } else {
      MUNMessage.message(this, getString(MUNUtilites.iSwahiliLanguage(this)
          ? R.string.reader_cannot_open_sw : R.string.reader_cannot_open_en));
    }
    // Every path through this method ends here, which is why onCreate returns straight after
    // calling it.
    finish();
  }

  private void showPage(int index) {
    // Out-of-range indexes are ignored without any message, leaving the current page and buttons
    // as they were.
    if (index < 0 || index >= pageCount) {
      return;
    }
    currentPage = index;
    pageImageView.setImageBitmap(renderPage(index));
    pageNumberTextView.setText(getString(MUNUtilites.iSwahiliLanguage(this)
        ? R.string.reader_page_sw : R.string.reader_page_en, index + 1, pageCount));
    previousPageButton.setEnabled(index > 0);
    nextPageButton.setEnabled(index < pageCount - 1);
    // Saved on every page change, so reopening this document resumes at this page.
    MUNUtilites.configureCurrentPageNumber(this, index);
  }

  private Bitmap renderPage(int index) {
    // Pages are drawn at the full screen width, and the height follows the page's aspect ratio.
    int width = getResources().getDisplayMetrics().widthPixels;
    if (pdfRenderer == null) {
      return plainPdfRenderer.renderPage(index, width);
    }
    PdfRenderer.Page page = pdfRenderer.openPage(index);
    // Integer arithmetic, kept at least 1 because createBitmap rejects a zero height; width 1080
    // on a 612 x 792 page gives 1080 * 792 / 612 = 1397.
    Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()),
        Bitmap.Config.ARGB_8888);
    // A new ARGB_8888 bitmap starts transparent, so it is filled white before the page is drawn
    // onto it.
    bitmap.eraseColor(Color.WHITE);
    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
    // PdfRenderer allows only one open page at a time, so the page is closed before the next
    // showPage opens another.
    page.close();
    return bitmap;
  }

  /**
   * The title names the kind of publication (MUNUtilites.setPublicationCategory) in the
   * publication's language (MUNUtilites.configurePublicationLanguage).
   */
  private String readerTitle() {
    // Any stored language that contains "swahili", in any letter case, selects the Swahili titles.
    boolean swahili = MUNUtilites.getPublicationLanguage(this).toLowerCase(Locale.ROOT).contains("swahili");
    // Both book categories share the books title; every other category, unknown ones included,
    // gets the newspapers title.
    switch (MUNUtilites.getPublicationCategory(this)) {
      case "xrayModeCategory":
        return getString(swahili ? R.string.reader_title_xray_sw : R.string.reader_title_xray_en);
      case "simgazetiBooks":
      case "uwaridiBooks":
        return getString(swahili ? R.string.reader_title_books_sw : R.string.reader_title_books_en);
      default:
        return getString(swahili ? R.string.reader_title_newspapers_sw : R.string.reader_title_newspapers_en);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(Menu.NONE, S_MODE_MENU_ID, Menu.NONE, R.string.reader_s_mode)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case S_MODE_MENU_ID:
        startSMode();
        return true;
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Opens the document's text in DtTxtHighlightActivity, which reads it aloud and highlights the
   * paragraph being read.
   */
  private void startSMode() {
    // Starts empty, so a read failure falls through to the same no-text message as a document with
    // no extractable text.
    String documentText = "";
    try {
      documentText = extractText(documentFile);
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (documentText.isEmpty()) {
      MUNMessage.message(this, getString(MUNUtilites.iSwahiliLanguage(this)
          ? R.string.reader_no_text_sw : R.string.reader_no_text_en));
      return;
    }
    Intent intent = new Intent(this, DtTxtHighlightActivity.class);
    intent.putExtra("dauHightlightText", documentText);
    startActivity(intent);
  }

  /**
   * The text shown by the (..) Tj operators of the PDF's uncompressed content streams (PdfRenderer
   * extracts no text; streams with a /Filter are skipped). Each text object (BT .. ET) gives one
   * paragraph; paragraphs are separated by a blank line.
   */
  static String extractText(File file) throws IOException {
    String pdf;
    try (InputStream input = new FileInputStream(file)) {
      // One buffer sized from the file length; read may return fewer bytes than asked, hence the
      // loop, and an early end of stream leaves read short.
      byte[] buffer = new byte[(int) file.length()];
      int read = 0;
      while (read < buffer.length) {
        int count = input.read(buffer, read, buffer.length - read);
        if (count < 0) {
          break;
        }
        read += count;
      }
      // ISO-8859-1 maps each byte to exactly one char, so string indexes equal byte offsets and
      // binary data passes through unchanged.
      pdf = new String(buffer, 0, read, StandardCharsets.ISO_8859_1);
    }
    StringBuilder text = new StringBuilder();
    // Each match of "stream" opens a candidate stream; "endstream" also contains "stream", which
    // is why the next search starts after the whole endstream keyword.
    int streamKeyword = pdf.indexOf("stream");
    while (streamKeyword >= 0) {
      int dataStart = streamKeyword + "stream".length();
      int streamEnd = pdf.indexOf("endstream", dataStart);
      if (streamEnd < 0) {
        break;
      }
      // The dictionary is taken as the text from the nearest " obj" before the keyword, or from
      // the start of the file if there is none; only a dictionary with no /Filter is parsed.
      int objectStart = pdf.lastIndexOf(" obj", streamKeyword);
      String dictionary = pdf.substring(Math.max(0, objectStart), streamKeyword);
      if (!dictionary.contains("/Filter")) {
        appendParagraphs(pdf.substring(dataStart, streamEnd), text);
      }
      streamKeyword = pdf.indexOf("stream", streamEnd + "endstream".length());
    }
    // trim drops the blank line left after the last paragraph, and gives an empty string when
    // nothing was found.
    return text.toString().trim();
  }

  /**
   * Scans one content stream: literal strings followed by Tj join the current paragraph with
   * single spaces, and a standalone ET closes it. For example "BT (Hello) Tj (world) Tj ET"
   * appends "Hello world" followed by a blank line.
   */
  private static void appendParagraphs(String content, StringBuilder text) {
    StringBuilder paragraph = new StringBuilder();
    int i = 0;
    while (i < content.length()) {
      char c = content.charAt(i);
      if (c == '(') {
        StringBuilder string = new StringBuilder();
        i = readLiteralString(content, i + 1, string);
        // A string not followed by Tj, such as an element of a TJ array, is dropped, and scanning
        // goes on from just after it.
        int next = i;
        while (next < content.length() && Character.isWhitespace(content.charAt(next))) {
          next++;
        }
        if (content.startsWith("Tj", next)) {
          if (paragraph.length() > 0) {
            paragraph.append(' ');
          }
          paragraph.append(string);
          // Skips past the two letters of Tj.
          i = next + 2;
        }
      } else if (content.startsWith("ET", i) && (i == 0 || Character.isWhitespace(content.charAt(i - 1)))
          && (i + 2 == content.length() || Character.isWhitespace(content.charAt(i + 2)))) {
        // Reached only for an ET with whitespace or the content's edge on both sides, so text such
        // as SET or ETX does not end a paragraph.
        String finished = paragraph.toString().trim();
        if (!finished.isEmpty()) {
          text.append(finished).append("\n\n");
        }
        paragraph.setLength(0);
        i += 2;
      } else {
        i++;
      }
    }
    // Text left with no closing ET, such as a stream that stops between BT and ET, is still kept
    // as a final paragraph.
    String rest = paragraph.toString().trim();
    if (!rest.isEmpty()) {
      text.append(rest).append("\n\n");
    }
  }

  /** Reads a PDF literal string (balanced parentheses, backslash escapes); returns the index after it. */
  private static int readLiteralString(String content, int i, StringBuilder out) {
    // Called just after the opening parenthesis, so depth starts at 1; nested unescaped
    // parentheses stay in the text, and only the matching close ends the string.
    int depth = 1;
    while (i < content.length()) {
      char c = content.charAt(i++);
      // A backslash that is the last character fails this test and is kept as a plain character by
      // the final branch.
      if (c == '\\' && i < content.length()) {
        char e = content.charAt(i++);
        switch (e) {
          case 'n': out.append('\n'); break;
          case 'r': out.append('\r'); break;
          case 't': out.append('\t'); break;
          case 'b': out.append('\b'); break;
          case 'f': out.append('\f'); break;
          // A backslash before a newline continues the line and adds nothing.
          case '\n': break;
          default:
            if (e >= '0' && e <= '7') {
              int value = e - '0';
              // At most three octal digits in all, masked to one byte; \101 gives 65, which is
              // 'A'.
              for (int k = 0; k < 2 && i < content.length() && content.charAt(i) >= '0' && content.charAt(i) <= '7'; k++) {
                value = value * 8 + (content.charAt(i++) - '0');
              }
              out.append((char) (value & 0xFF));
            } else {
              // Any other escaped character stands for itself, which covers \\, \( and \).
              out.append(e);
            }
        }
      } else if (c == '(') {
        depth++;
        out.append(c);
      } else if (c == ')') {
        if (--depth == 0) {
          return i;
        }
        out.append(c);
      } else {
        out.append(c);
      }
    }
    // An unterminated string runs to the end of the content, and the content's length is returned.
    return i;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Null when the file never opened or PlainPdfRenderer was used.
    if (pdfRenderer != null) {
      pdfRenderer.close();
    }
  }
}
