/*
 * Shows one word as a study card whose size is fixed to the full screen width and three quarters
 * of the screen height. setData fills in the word, phonetic, interpretation and example sentences,
 * and sets their visibility from saved preferences. setData also keeps the Word, and clicks on the
 * volume button use it later. Those clicks play the word's audio from the downloaded dictionary
 * through a MediaPlayer, and only when storage is ready and that dictionary is present.
 */
package com.valbelix.beidanci.view;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.beidanci.R;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.FileUtil;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.entity.Word;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardView extends LinearLayout implements View.OnClickListener {
	int cardWidth;
	int cardHeight;
	FontFitTextView wordView;
	TextView interpretationView;
	TextView phoneticView;
	TextView sentenceEnView;
	TextView sentenceCnView;
	View volumeButton;
	ImageView ratingIcon;
	ImageView volumeIcon;
	RelativeLayout wordLayout;
	Word word;

	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public CardView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.card_view,this);
		// The card's size is computed once here and enforced in onMeasure; for example, a
		// 1080x1920 screen gives a 1080x1440 card.
		cardHeight = AppUtils.getScreenHeight(context) * 3 / 4;
		cardWidth = AppUtils.getScreenWidth(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cardWidth, cardHeight);
		lp.height = cardHeight;
		lp.width = cardWidth;
		
		view.setLayoutParams(lp);
		wordView = (FontFitTextView) view.findViewById(R.id.word);
		interpretationView = (TextView) view.findViewById(R.id.word_interpretation);
		phoneticView = (TextView) view.findViewById(R.id.word_ps);
		sentenceEnView = (TextView) view.findViewById(R.id.word_sent_en);
		sentenceCnView = (TextView) view.findViewById(R.id.word_sent_cn);
		volumeButton = view.findViewById(R.id.word_volume);
		ratingIcon = (ImageView) view.findViewById(R.id.word_rating);
		volumeIcon = (ImageView) view.findViewById(R.id.word_volume_icon);
		wordLayout = (RelativeLayout) view.findViewById(R.id.word_layout);

		// With the preference off (its default), the interpretation starts INVISIBLE, which keeps
		// its layout space so the card does not shift when it is revealed.
		if (PrefUtils.getBoolean(getContext(), "show_interpretation", false)) {
			interpretationView.setVisibility(VISIBLE);
		} else {
			interpretationView.setVisibility(INVISIBLE);
		}
		// The font is loaded from the app assets on every construction and applies only to the
		// phonetic line.
		Typeface tf = Typeface.createFromAsset(context.getAssets(),"fonts/DroidSans.ttf");
		phoneticView.setTypeface(tf);

		// The word area's height is a third of the screen width, for example 360px on a
		// 1080px-wide screen, whatever the word's length.
		LinearLayout.LayoutParams wordLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				AppUtils.getScreenWidth(getContext()) / 3);
		wordLayout.setLayoutParams(wordLayoutParam);
		volumeButton.setOnClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The children are still measured by super, but the card's own size ignores the parent's
		// measure specs.
		setMeasuredDimension(cardWidth, cardHeight);
	}

	/**
	 * While the show_interpretation preference is on, the interpretation stays permanently visible
	 * and this call does nothing; otherwise it toggles between VISIBLE and INVISIBLE.
	 */
	public void setInterpretationVisible(boolean show) {
		if (PrefUtils.getBoolean(getContext(), "show_interpretation", false)) {
			return;
		}
		
		if (show) {
			interpretationView.setVisibility(VISIBLE);
		} else {
			interpretationView.setVisibility(INVISIBLE);
		}
		
	}

	public void setData(Word wd) {
		// A null word leaves the card and the stored word unchanged.
		if (wd == null) {
			return;
		}
		this.word = wd;
		// Trimming happens before the size is fitted, so surrounding spaces do not shrink the
		// font.
		wordView.setFittedText(wd.word.trim());

		// This writes back into the Word itself. Each semicolon, pipe, carriage return or newline
		// becomes its own break, so "n. apple;fruit" becomes "n. apple<br />fruit" and "\r\n"
		// gives two breaks. Because the result contains none of those characters, a second pass
		// over the same Word leaves it unchanged.
		wd.interpretation = wd.interpretation.replaceAll("[;|\r\n|\n]", "<br />");
		interpretationView.setText(Html.fromHtml(wd.interpretation));
		phoneticView.setText("["+wd.phonetic+"]");
		
		if (PrefUtils.getBoolean(getContext(), "show_interpretation", false)) {
			interpretationView.setVisibility(VISIBLE);
		} else {
			interpretationView.setVisibility(INVISIBLE);
		}
		// A value of 0 hides both sentences, 1 shows only the English one, and any other value
		// shows both.
		int showSentIndex = PrefUtils.getInt(getContext(), "show_sent_index", 0);
		if (showSentIndex == 0) {
			// 不显示
			sentenceEnView.setVisibility(GONE);
			sentenceCnView.setVisibility(GONE);
		} else if (showSentIndex == 1) {
			// 显示英文句子
			sentenceEnView.setVisibility(VISIBLE);
			sentenceCnView.setVisibility(GONE);
		} else {
			// 显示双语例句
			sentenceEnView.setVisibility(VISIBLE);
			sentenceCnView.setVisibility(VISIBLE);
		}
		
		// The word is matched as plain text.
		String sentenceEn = wd.sound.replaceAll("\\b" + Pattern.quote(wd.word) + "\\b", Matcher.quoteReplacement("<u>" + wd.word + "</u>"));			
		sentenceEnView.setText(Html.fromHtml(sentenceEn));
		sentenceCnView.setText(wd.example);
		
		// The icon is padded 8dp from the word and lifted by half the word's text size, so a 100px
		// word gives 50px of bottom padding.
		if (AppStartup.hasWord(getContext(), wd.word)) {
			ratingIcon.setVisibility(VISIBLE);
			ratingIcon.setPadding(AppUtils.dipToPx(getContext(), 8), 0, 0, (int) wordView.getTextSize() / 2);
		} else {
			ratingIcon.setVisibility(GONE);
		}
		
		// The volume icon appears only when the same checks that onClick makes would allow
		// playback.
		String dictdir = PrefUtils.getString(getContext(), "ciku", "ciku_03");
		if (FileUtil.initStorage() && AppStartup.hasDownloadedCiku(dictdir)) {
			volumeIcon.setVisibility(VISIBLE);
		} else {
			volumeIcon.setVisibility(GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks before any setData, or with storage unavailable, are ignored.
		if (!FileUtil.initStorage() || word == null) {
			return;
		}
		String dictdir = PrefUtils.getString(getContext(), "ciku", "ciku_03");
		if (!AppStartup.hasDownloadedCiku(dictdir)) {
			return;
		}
		String path = AppStartup.getCikuFilePath(getContext(), word.word);
		// A null path means the dictionary has no audio for this word, and nothing plays.
		if (path != null) {
			MediaPlayer mp = new MediaPlayer();
			try {
				mp.setDataSource(path);
				mp.setLooping(false);
				// prepare() is synchronous, so the file is fully opened before the completion
				// listener is attached and playback starts. The listener is handed both this view
				// and the player.
				mp.prepare();
				mp.setOnCompletionListener(new PlayerCompletionListener(
						this, mp));
				mp.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				mp.release();
			}
		}
	}
}
