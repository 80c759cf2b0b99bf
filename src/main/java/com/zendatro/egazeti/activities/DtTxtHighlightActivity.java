/*
 * Shows the text passed as "dauHightlightText" in 16K-character pages with a load-more button, and
 * reads it aloud with TextToSpeech. As each paragraph starts, readAloud broadcasts it locally.
 * highLightCurrentTextTracker then puts the full text in the view with that paragraph highlighted,
 * removes the button and scrolls to the paragraph's line. curPos and endPos are shared by the
 * paging methods and the button's listener. Empty or missing text ends the activity.
 */
package com.zendatro.egazeti.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;

import java.util.Objects;
import java.util.UUID;

public class DtTxtHighlightActivity extends AppCompatActivity {

    public TextView capTxt;
    public TextView pdfTxt;
    public String txtData = "";
    /**
     * 1024 * 16 = 16384 characters are added per page.
     */
    static final int LOAD_MORE_SIZE = 1024 * 16; //16 K characters
    //Keeps track of the current position in text file.
    int curPos;

    /**
     * Written by getEndPos as a side effect, and read by showTextHighlights and the load-more
     * listener after each call.
     */
    public int endPos;
    public Button btnMore;

    boolean isDocView;

    public ScrollView textViewWrapper;

    TextToSpeech textToSpeech;
    MUNDatabaseAdapter databaseAdapter;

    /**
     * Receives local broadcasts on "dauTextHighLightNotification" and acts only when
     * "localNotificationStatus" is "Finished", which is the only status readAloud sends.
     */
    public BroadcastReceiver highLightCurrentTextTracker = new BroadcastReceiver() {

        @Override

        public void onReceive(Context context, final Intent intent) {
            if (intent.getStringExtra("localNotificationStatus").equals("Finished")) {
                // Broadcasts may come while speech is running, so the view work is posted to the
                // UI thread.
                runOnUiThread(() -> {
                    try {
                        // A touch listener that returns true consumes every touch, so the user
                        // cannot scroll by hand while the highlight drives the scroll; it is
                        // undone only in the null-pointer catch.
                        textViewWrapper.setOnTouchListener((view, event) -> true);
                        String currText = intent.getStringExtra("dauTextHighlightCurrentText");
                            // If currText is not in txtData, indexOf gives -1: no span is set,
                            // and the contains check below leaves the text as it is. For example,
                            // "def" in "abc def" spans 4 to 7.
                            int startPosition = txtData.indexOf(currText);
                            int endPosition = currText.length() + startPosition;

                            Spannable spannableString = new SpannableString(txtData);
                            if (startPosition != -1) {
                                spannableString.setSpan(new BackgroundColorSpan(Color.parseColor("#94FFB41B")), startPosition, endPosition, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            }

                            String pdfTextFromScreen = txtData;
                            if (pdfTextFromScreen.contains(currText)) {
                                int highlightStartIndex = pdfTextFromScreen.indexOf(currText);

                                // The line is found from the current layout before the text is
                                // replaced, and its top is used as the scroll target.
                                int lineIndexHighLightingText = pdfTxt.getLayout().getLineForOffset(highlightStartIndex);

                                // Replaces the loaded pages with all of txtData, carrying the
                                // highlight span; no page is left to load more.
                                pdfTxt.setText(spannableString);
                                removeLoadMoreBtn(btnMore);
                                textViewWrapper.scrollTo(0, pdfTxt.getLayout().getLineTop(lineIndexHighLightingText));
                            }

                    } catch (IndexOutOfBoundsException indOf) {
                        indOf.printStackTrace();
                        finish();
                    } catch (NullPointerException nullIndex) {
                        // A null here, such as a missing extra or a view with no layout yet, gives
                        // touches back to the scroll view.
                        textViewWrapper.setOnTouchListener((view, event) -> false);
                        nullIndex.printStackTrace();
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xpdf_main_layout);
        this.capTxt = this.findViewById(R.id.captxt);
        this.pdfTxt = this.findViewById(R.id.pdftxt);

        this.btnMore = this.findViewById(R.id.load_more);
        this.textViewWrapper = this.findViewById(R.id.textViewWrapper);

        Objects.requireNonNull(getSupportActionBar()).setTitle("eGazeti S mode");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setLogo(R.mipmap.ic_launcher);


        Intent intent = getIntent();
        // Registered before speech starts, so the broadcast for the first paragraph is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(highLightCurrentTextTracker,
                new IntentFilter("dauTextHighLightNotification"));

        if (intent != null) {
            try {
                txtData = Objects.requireNonNull(intent.getExtras()).getString("dauHightlightText", "");
                // Empty text ends the screen at once; a null extras bundle ends it through the
                // catch below.
                if(!txtData.isEmpty()){
                    showTextHighlights(txtData);
                    readAloud(txtData);
                } else {
                    finish();
                }
            } catch (NullPointerException nullPointer){
                finish();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Clears the menu first, so items are added only when isDocView is true.
        menu.clear();
        if(isDocView){
            MenuInflater inflater = getMenuInflater();

            inflater.inflate(R.menu.item_menu, menu);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate and shuts down the speech engine so it
        // stops speaking after the screen is gone.
        LocalBroadcastManager.getInstance(this.getBaseContext()).unregisterReceiver(highLightCurrentTextTracker);
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
    }

    /**
     * Reads the text aloud one paragraph (blank-line separated) per utterance. Each paragraph is
     * stored under its utterance id; as an utterance starts, its paragraph goes out on
     * "dauTextHighLightNotification", which highLightCurrentTextTracker highlights.
     */
    private void readAloud(String txtData) {
        databaseAdapter = new MUNDatabaseAdapter(this);
        // Clears the paragraph table from an earlier reading before new ids are stored, so a
        // lookup cannot match an old paragraph.
        databaseAdapter.deleteOldOperatorData("dt_chitt_tracker_tb");
        // The init callback runs once the engine is ready; on failure nothing is spoken and no
        // highlight is sent.
        textToSpeech = new TextToSpeech(this, status -> {
            if (status != TextToSpeech.SUCCESS) {
                return;
            }
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    Intent intent = new Intent("dauTextHighLightNotification");
                    intent.putExtra("localNotificationStatus", "Finished");
                    // Looks up the paragraph stored for this utterance id, so the receiver gets
                    // the exact trimmed text to find in txtData.
                    intent.putExtra("dauTextHighlightCurrentText", databaseAdapter.getParagraphByUtteranceId(utteranceId, "dt_chitt_tracker_tb"));
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                }

                @Override
                public void onDone(String utteranceId) {
                }

                @Override
                public void onError(String utteranceId) {
                }
            });
            // Splits on blank lines, including lines that hold only whitespace: "A\n\nB" and "A\n
            // \nB" both give "A" and "B".
            for (String paragraph : txtData.split("\\n\\s*\\n")) {
                if (!paragraph.trim().isEmpty()) {
                    String utteranceId = UUID.randomUUID().toString();
                    // Each paragraph is stored before it is queued, so its text is already in the
                    // table when onStart looks it up.
                    databaseAdapter.storeTtsById(paragraph.trim(), utteranceId);
                    // QUEUE_ADD plays the paragraphs in the order they appear in the text.
                    textToSpeech.speak(paragraph.trim(), TextToSpeech.QUEUE_ADD, null, utteranceId);
                }
            }
        });
    }

    /**
     * Shows the first page and wires the button to append the next ones. For 40000 characters, the
     * first view shows 0 to 16384, then clicks add up to 32768, then up to 40000, and the button
     * is removed once endPos reaches the length.
     */
    private void showTextHighlights(String txtData) {
        curPos = 0;
        endPos = getEndPos(txtData);
        pdfTxt.setText(txtData.substring(0, endPos));

        curPos = endPos;


        if (txtData.length() == endPos) {
            removeLoadMoreBtn(btnMore);
        } else {
            btnMore.setOnClickListener(v -> {
                endPos = getEndPos(txtData);
                pdfTxt.append(txtData.substring(curPos, endPos));

                curPos = endPos;
                if (txtData.length() == endPos) {
                    removeLoadMoreBtn(btnMore);
                }
            });
        }
    }

    /**
     * Returns curPos plus 16384, clamped to the text length, and also stores it in endPos.
     */
    int getEndPos(String txtData) {

        endPos = this.curPos + LOAD_MORE_SIZE;
        //Prevents the endpos from going pass the end of string.
        if (txtData.length() < endPos) {
         endPos = txtData.length();
           }

        return endPos;
    }

    /**
     * Removes the button from its parent; once it is removed the parent is null, so a repeat call
     * does nothing.
     */
    void removeLoadMoreBtn(Button btnMore) {
        ViewGroup vg = (ViewGroup) btnMore.getParent();

        if((vg !=null )){
            vg.removeView(btnMore);
        }
    }

}
