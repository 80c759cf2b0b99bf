/*
 * Each test writes a PDF made by pdf() into the app's external files folder, opens DauPdfReader on
 * its file Uri, drives it through its views, toolbar menu and the speech shadow, and checks the
 * texts and spans shown. Activities the reader starts are built with AppRun.next, and waits go
 * through AppRun.waitFor so the main looper runs between checks.
 */
package com.zendatro.egazeti.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendatro.egazeti.AppRun;
import com.zendatro.egazeti.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The reader under Robolectric, whose Android has no native PdfRenderer (it fails in its
 * constructor there), so the pages come from the stand-in: it opens a written PDF, shows its pages
 * and opens it again at the page it was left at. Its S mode (J20) shows the document's text,
 * reads it aloud and highlights the paragraph being read.
 */
@RunWith(RobolectricTestRunner.class)
public class DauPdfReaderTest {

  /** A plain PDF with one page per text, each drawn by one Tj. */
  static byte[] pdf(String... pageTexts) {
    // Objects are numbered catalog 1, page tree 2, then page i at 3+2i with its content stream at
    // 4+2i; for two pages the kids are "3 0 R 5 0 R " and the streams are objects 4 and 6.
    StringBuilder kids = new StringBuilder();
    for (int i = 0; i < pageTexts.length; i++) {
      kids.append(3 + 2 * i).append(" 0 R ");
    }
    java.util.List<String> objects = new java.util.ArrayList<>();
    objects.add("<< /Type /Catalog /Pages 2 0 R >>");
    objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pageTexts.length + " >>");
    for (int i = 0; i < pageTexts.length; i++) {
      // Each text goes into a PDF literal string without escaping, so it must not hold backslashes
      // or unbalanced parentheses.
      String content = "BT /F1 12 Tf 10 50 Td (" + pageTexts[i] + ") Tj ET";
      objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents " + (4 + 2 * i) + " 0 R >>");
      // The length counts chars, which equal bytes because the result is encoded as ISO-8859-1,
      // one byte per char.
      objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
    }
    StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
    int[] offsets = new int[objects.size()];
    for (int i = 0; i < objects.size(); i++) {
      // Each offset is taken before its object is appended, giving the byte position of its "n 0
      // obj" line for the cross-reference table.
      offsets[i] = pdf.length();
      pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
    }
    int xref = pdf.length();
    // The table starts at object 0 with objects.size()+1 entries; entry 0 is the free head, so
    // object n's offset sits at entry n.
    pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
    for (int offset : offsets) {
      // Every entry is a fixed 20 bytes: ten-digit offset, generation 00000, the n flag, then a
      // space before the newline.
      pdf.append(String.format("%010d 00000 n \n", offset));
    }
    // startxref carries the offset saved before the xref keyword was written, so the table can be
    // found from the end of the file.
    pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
        .append(xref).append("\n%%EOF\n");
    return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
  }

  @After public void tearDown() throws ReflectiveOperationException {
    AppRun.endProcess();
  }

  @Test public void showsThePagesAndReopensAtThePageLeft() throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "two.pdf");
    try (FileOutputStream output = new FileOutputStream(file)) {
      output.write(pdf("First page", "Second page"));
    }
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DauPdfReader.class)
        .setData(Uri.fromFile(file)).putExtra("sourceAvtivityName", "fromXrayMode");

    // setup() runs the activity through create, start and resume, so the first page is already
    // rendered when it returns.
    DauPdfReader reader = Robolectric.buildActivity(DauPdfReader.class, intent).setup().get();
    TextView pageNumber = reader.findViewById(R.id.reader_page_number);
    assertEquals("Page 1 of 2", pageNumber.getText().toString());
    assertNotNull(((BitmapDrawable) ((ImageView) reader.findViewById(R.id.reader_page_image)).getDrawable()).getBitmap());
    reader.findViewById(R.id.reader_next_page).performClick();
    assertEquals("Page 2 of 2", pageNumber.getText().toString());

    // A second reader on the same file opens at page 2, so the page reached outlives the first
    // instance.
    DauPdfReader reopened = Robolectric.buildActivity(DauPdfReader.class, intent).setup().get();
    assertEquals("Page 2 of 2", ((TextView) reopened.findViewById(R.id.reader_page_number)).getText().toString());
  }

  @Test public void sModeReadsTheTextAloudAndHighlightsTheParagraphBeingRead() throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "two.pdf");
    try (FileOutputStream output = new FileOutputStream(file)) {
      output.write(pdf("First page", "Second page"));
    }
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DauPdfReader.class)
        .setData(Uri.fromFile(file)).putExtra("sourceAvtivityName", "fromXrayMode");
    DauPdfReader reader = Robolectric.buildActivity(DauPdfReader.class, intent).setup().get();
    Menu menu = ((Toolbar) reader.findViewById(R.id.toolbar)).getMenu();
    assertEquals("S mode", menu.getItem(0).getTitle().toString());
    menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);

    DtTxtHighlightActivity sMode = (DtTxtHighlightActivity) AppRun.next();
    // The two pages are joined with one blank line between them.
    assertEquals("First page\n\nSecond page", sMode.pdfTxt.getText().toString());
    // the speech engine is ready: it reads one paragraph per utterance
    ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    // The shadow never calls the init listener itself, so the test reports success by hand to
    // start the reading.
    speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
    assertEquals(Arrays.asList("First page", "Second page"), speech.getSpokenTextList());
    // Reading moves on asynchronously; the wait runs the main looper until the span sits on the
    // last paragraph.
    assertTrue(AppRun.waitFor(() -> "Second page".equals(highlighted(sMode.pdfTxt)), 5000));
  }

  @Test public void aHighlightShowsALongTextWholeOnceAndAPassageNotInItIsLeft() throws Exception {
    // 4000 repeats of "word " trimmed give 19999 chars; with the first page and its separator the
    // text is 20011 chars, longer than the first load shown.
    String longPage = "word ".repeat(4000).trim();
    File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "long.pdf");
    try (FileOutputStream output = new FileOutputStream(file)) {
      output.write(pdf("First page", longPage));
    }
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DauPdfReader.class)
        .setData(Uri.fromFile(file)).putExtra("sourceAvtivityName", "fromXrayMode");
    Menu menu = ((Toolbar) Robolectric.buildActivity(DauPdfReader.class, intent).setup().get().findViewById(R.id.toolbar)).getMenu();
    menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
    DtTxtHighlightActivity sMode = (DtTxtHighlightActivity) AppRun.next();
    assertEquals(DtTxtHighlightActivity.LOAD_MORE_SIZE, sMode.pdfTxt.length());

    shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    // The wait passes once the span covers the long page, which lies beyond the first
    // LOAD_MORE_SIZE chars shown.
    assertTrue(AppRun.waitFor(() -> longPage.equals(highlighted(sMode.pdfTxt)), 5000));
    // the whole text is shown, so there is no more to load
    assertEquals("First page\n\n" + longPage, sMode.pdfTxt.getText().toString());
    assertNull(sMode.btnMore.getParent());

    // a passage that is not in this text leaves the screen as it is
    LocalBroadcastManager.getInstance(sMode).sendBroadcast(new Intent("dauTextHighLightNotification")
        .putExtra("localNotificationStatus", "Finished").putExtra("dauTextHighlightCurrentText", "Third page"));
    // With a condition already true, this idles the main looper once, enough to deliver the local
    // broadcast.
    AppRun.waitFor(() -> true, 0);
    assertFalse(sMode.isFinishing());
    assertEquals(longPage, highlighted(sMode.pdfTxt));
  }

  /** The text under the highlight span, or null. */
  private static String highlighted(TextView view) {
    // Text set without spans is not Spanned, so nothing counts as highlighted.
    if (!(view.getText() instanceof Spanned)) {
      return null;
    }
    Spanned text = (Spanned) view.getText();
    BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
    // Only the first background-color span found is read and its covered text returned.
    return spans.length == 0 ? null
        : text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
  }
}
