/*
 * Shows one word card: the word, its phonetic in a bundled font, an HTML-formatted interpretation,
 * the sentence from word.sound with the word underlined, and word.example. setData fills the
 * views, resets the card to the start-button state and checks whether the word is already in the
 * user's note. The rating icon toggles that note entry through AppStartup. Tapping the word or the
 * audio button plays the recording if the current word list's audio is downloaded, and otherwise
 * offers to download it.
 */
package com.valbelix.beidanci.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbelix.beidanci.R;
import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.entity.Ciku;
import com.valbelix.beidanci.entity.Word;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.PrefUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordView extends LinearLayout implements View.OnClickListener {
    View rootView;
    View audioButton;
    TextView wordText;
    TextView interpretationText;
    TextView phoneticText;
    TextView sentenceEnText;
    TextView sentenceCnText;
    ImageView ratingImage;
    View startButton;
    View cover;

    Word word;
    /**
     * Mirrors note membership; set by setData and flipped by toggleRating.
     */
    boolean rated = false;

    public WordView(Context context) {
        super(context);
        initViews(context);
    }

    public WordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // With this view passed as root, the layout's content attaches here and the returned
        // rootView is this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.word_view, this);
        wordText = (TextView) rootView.findViewById(R.id.word);
        startButton = rootView.findViewById(R.id.fragment_start);
        startButton.setOnClickListener(new StartClickListener(this));
        cover = rootView.findViewById(R.id.cover);
        interpretationText = (TextView) rootView.findViewById(R.id.word_interpretation);
        phoneticText = (TextView) rootView.findViewById(R.id.word_ps);
        // The asset font is loaded for each new view and applies only to the phonetic text.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSans.ttf");
        phoneticText.setTypeface(tf);
        sentenceEnText = (TextView) rootView.findViewById(R.id.word_sent_en);
        sentenceCnText = (TextView) rootView.findViewById(R.id.word_sent_cn);
        audioButton = rootView.findViewById(R.id.audio);
        audioButton.setOnClickListener(this);
        wordText.setOnClickListener(this);

        ratingImage = (ImageView) rootView.findViewById(R.id.rating);
        ratingImage.setOnClickListener(this);
    }

    /**
     * 设置页面数据
     */
    public void setData(Word data) {
        if (data != null) {
            word = data;
            wordText.setText(word.word.trim());
            // The pattern is a character class, so each single ';', '|', CR or LF becomes a break;
            // for example, 'n. a;v. b' becomes 'n. a<br />v. b'. The result is written back into
            // the Word object.
            word.interpretation = word.interpretation.replaceAll("[;|\r\n|\n]", "<br />");
            interpretationText.setText(Html.fromHtml(word.interpretation));
            phoneticText.setText("[" + word.phonetic + "]");
            // Underlines whole-word matches of the word in the sentence; the word is matched as
            // plain text.
            String senEn = word.sound.replaceAll("\\b" + Pattern.quote(word.word) + "\\b", Matcher.quoteReplacement("<u>" + word.word + "</u>"));
            sentenceEnText.setText(Html.fromHtml(senEn));
            sentenceCnText.setText(word.example);

            // Each new word starts with the start button shown and the cover hidden.
            showStart();

            // The note check looks the word up by its text, while toggleRating writes by word id.
            if (AppStartup.hasWord(getContext(), word.word)) {
                rated = true;
                ratingImage.setImageResource(R.drawable.rating_checked);
            } else {
                rated = false;
                ratingImage.setImageResource(R.drawable.rating_unchecked);
            }
        }
    }


    /**
     * 显示开始按钮
     */
    public void showStart() {
        startButton.setVisibility(VISIBLE);
        cover.setVisibility(View.GONE);
    }

    /**
     * 显示遮罩
     */
    public void showCover() {
        startButton.setVisibility(View.GONE);
        cover.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Tapping either the word text or the audio button plays the recording.
        switch (v.getId()) {
            case R.id.audio:
                playWord(getContext());
                break;
            case R.id.word:
                playWord(getContext());
                break;
            case R.id.rating:
                toggleRating();
                break;
            default:
                break;
        }
    }

    /**
     * 添加删除生词
     */
    private void toggleRating() {
        // There is nothing to rate until setData has supplied a word.
        if (word == null) {
            return;
        }
        if (rated) {
            rated = false;
            AppStartup.setRemember(getContext(), word.id, 0);
            ratingImage.setImageResource(R.drawable.rating_unchecked);
            AppUtils.showToast(getContext(), word.word + getContext().getString(R.string.word_remove_from_note));
        } else {
            rated = true;
            AppStartup.setRemember(getContext(), word.id, 1);
            ratingImage.setImageResource(R.drawable.rating_checked);
            AppUtils.showToast(getContext(), word.word + getContext().getString(R.string.word_add_to_note));
        }
    }

    private void playWord(Context context) {
        // Returns silently if storage cannot be initialised.
        if (!FileUtil.initStorage(context)) {
            return;
        }
        // The current word list id comes from preferences and defaults to "ciku_03".
        String ciku = PrefUtils.getString(context, "ciku", "ciku_03");
        if (AppStartup.hasDownloadedCiku(ciku)) {
            playAudioFile();
        } else {
            BeidanciDatabase db = BeidanciDatabase.getInstance(context);
            Ciku item = db.getCiku(context, ciku);
            // No prompt appears when the database has no record of that list.
            if (item != null) {
                promptAudioDownload(item);
            }
        }
    }

    /**
     * Each play creates its own player, released when playback completes or when its file fails
     * to load.
     */
    public void playAudioFile() {
        // An empty path means there is nothing to play, so no player is created.
        String path = AppStartup.getCikuFilePath(getContext(), word.word);
        if (!TextUtils.isEmpty(path)) {
            final MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(path);
                player.setLooping(false);
                // prepare blocks until the file is ready, so start can follow directly.
                player.prepare();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        player.stop();
                        player.release();
                    }
                });
                player.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                player.release();
            }
        }
    }

    /**
     * 提示下载音频压缩文件
     */
    private void promptAudioDownload(Ciku ciku) {
        // Fills the list name and its formatted audio size into the hint. OK passes the list to
        // AudioDownloadClickListener; Cancel just closes the dialog.
        new AlertDialog.Builder(getContext()).setTitle(R.string.download_db_audio_title).setMessage(String.format(getContext().getString(R.string.download_db_audio_hint), ciku.name, AppUtils.formatSize(ciku.audioSize))).setNegativeButton(R.string.btn_cancel, null).setPositiveButton(R.string.btn_ok, new AudioDownloadClickListener(this, ciku)).create().show();
    }
}
