/*
 * Builds a share screen: a grid of share targets and an editable text prefilled with the user's
 * study statistics. Each resume recomputes that text from the database and preferences in
 * refreshShareText and styles the numbers with spans. Tapping a grid cell looks up its ShareItem,
 * whose numeric type picks a path in handleShareItem: ShareUtils for types 5 and 6, or the social
 * SDK's directShare for the others, where the account platforms first require OAuth. SSO logins
 * started here come back through onActivityResult, which hands the result to the handler
 * registered for that request code.
 */
package com.valbelix.beidanci;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.beidanci.database.BeidanciDatabase;
import com.valbelix.beidanci.entity.Ciku;
import com.valbelix.beidanci.util.AppStartup;
import com.valbelix.beidanci.util.AppInstallUtils;
import com.valbelix.beidanci.util.AppUtils;
import com.valbelix.beidanci.util.PrefUtils;
import com.valbelix.beidanci.util.ShareUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.db.OauthHelper;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivityShare extends ActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener {
	//友盟分享
	private UMSocialService socialService;
	/**
	 * Receives the outcome of the QZone, Sina and Renren posts; the QQ path passes null instead
	 * and gets no callback.
	 */
	SocializeListeners.SnsPostListener postListener = new ShareResultListener(this);
	ProgressDialog progressDialog;
	
	private Context context;
	private GridView shareGrid;
	private EditText shareText;
	private ShareAdapter adapter;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Service obtained per app name; the platform list and SSO handlers set on its config must
        // be in place before any OAuth or directShare call made later from this screen.
        socialService = UMServiceFactory.getUMSocialService(getString(R.string.app_name), RequestType.SOCIAL);
        SocializeConfig config = socialService.getConfig();
        //添加分享平台
        config.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.RENREN, SHARE_MEDIA.QZONE);
        // Only Sina and QZone get SSO handlers here, and onActivityResult finds them again by
        // request code, so an SSO login can only complete for platforms registered on this config.
        config.setSsoHandler(new SinaSsoHandler());
        config.setSsoHandler(new QZoneSsoHandler(this));
        socialService.setGlobalConfig(config);

		context = this;
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getString(R.string.share_account_connecting));
		
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.fragment_share);
		
		shareGrid = (GridView) findViewById(R.id.gridview);
		shareText = (EditText) findViewById(R.id.edittext);
		
		// Runs after the grid is found, since it attaches the adapter and click listener to it.
		initShareItems();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume, so returning to this screen replaces anything typed in the box
		// with fresh statistics.
		refreshShareText();
	}
	
	/**
	 * Fills the grid in fixed order: QQ if its package is installed, then Renren, Weibo and QZone
	 * always, then WeChat and Moments together only if the WeChat package is installed, so the
	 * grid holds four to six cells. The type values set here are the keys handleShareItem switches
	 * on, so a new target needs both a type here and a matching case there.
	 */
	public void initShareItems() {
		List<ShareItem> shareItems = new ArrayList<ShareItem>();
		
		ShareItem shareItem;
		if (AppInstallUtils.isInstalled(this, "com.tencent.mobileqq")) {
			shareItem = new ShareItem();
			shareItem.type = 1;
			shareItem.iconResId = R.drawable.ic_btn_share_qq;
			shareItem.textResId = R.string.qq;
			shareItems.add(shareItem);
		}
		
		shareItem = new ShareItem();
		shareItem.type = 4;
		shareItem.iconResId = R.drawable.ic_btn_share_renren;
		shareItem.textResId = R.string.renren;
		shareItems.add(shareItem);
		
		shareItem = new ShareItem();
		shareItem.type = 3;
		shareItem.iconResId = R.drawable.ic_btn_share_weibo;
		shareItem.textResId = R.string.sina_weibo;
		shareItems.add(shareItem);
		
		shareItem = new ShareItem();
		shareItem.type = 2;
		shareItem.iconResId = R.drawable.ic_btn_share_qzone;
		shareItem.textResId = R.string.qzone;
		shareItems.add(shareItem);
		
		if (AppInstallUtils.isInstalled(this, "com.tencent.mm")) {
			shareItem = new ShareItem();
			shareItem.type = 5;
			shareItem.iconResId = R.drawable.ic_btn_share_weixin;
			shareItem.textResId = R.string.weixin;
			shareItems.add(shareItem);
			
			shareItem = new ShareItem();
			shareItem.type = 6;
			shareItem.iconResId = R.drawable.ic_btn_share_friend;
			shareItem.textResId = R.string.friend;
			shareItems.add(shareItem);
		}

        adapter = new ShareAdapter(this, shareItems);
        shareGrid.setAdapter(adapter);
        shareGrid.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any exception from the lookup or the share is caught and only printed, so a failing
		// share leaves the screen unchanged and tells the user nothing.
		try {
			// The position from the grid indexes the same list the adapter was built with.
			ShareItem shareItem = adapter.getShareItem(position);
			handleShareItem(shareItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the text once to reject an empty share with a toast; the platform methods re-read the
	 * box themselves rather than taking this value.
	 */
	private void handleShareItem(ShareItem item) {
		String text = shareText.getText().toString();

		if (TextUtils.isEmpty(text)) {
			AppUtils.showToast(this, "分享的内容不能为空");
			return;
		}
		
		switch (item.type) {
		case 1://QQ
			shareToQQ();
			break;
		case 2://QZONE
			shareToQZone();
			break;
		case 3://新浪微博分享
			shareToSina();
			break;
		case 4://人人分享
			shareToRenren();
			break;
		case 5://微信
			// Types 5 and 6 differ only in the final boolean passed to ShareUtils.shareText; both
			// send the same text and link.
			ShareUtils.shareText(this, text, "hhp://t.cn/8Ftvnwn", true);
			break;
		case 6://朋友圈
			ShareUtils.shareText(this, text, "hhp://t.cn/8Ftvnwn", false);
			break;
		default:
			break;
		}
	}

	/**
	 * Registers QQ on the config, appends the link to the typed text and posts with no listener,
	 * so no result comes back; any exception is swallowed.
	 */
	private void shareToQQ() {
		try {
			socialService.getConfig().supportQQPlatform(this, "hhp://vendor.example/words-screen-lock/");
			socialService.setShareContent(shareText.getText().toString()+"hhp://vendor.example/words-screen-lock/");
			// 对qq平台的跳转地址进行设置
			socialService.setAppWebSite(SHARE_MEDIA.QQ, "hhp://vendor.example/words-screen-lock/");
			socialService.directShare(this, SHARE_MEDIA.QQ, null);
		} catch (Exception e) {}
	}
	
	/**
	 * qzone的分享
	 **/
	final void shareToQZone() {
		// Without a stored QZone authorization this branch only starts OAuth and posts nothing;
		// the share itself runs on a tap made once OauthHelper reports the platform authenticated.
		if (!OauthHelper.isAuthenticated(this, SHARE_MEDIA.QZONE)) {
			startOauth(SHARE_MEDIA.QZONE);	
		} else {
			try {
				socialService.setShareContent(shareText.getText().toString());
				socialService.setAppWebSite(SHARE_MEDIA.QZONE, "hhp://t.cn/8Ftvnwn");
				UMImage shareImage = new UMImage(this, "hhp://static.vendor.example/dcsp/res/icon.jpg");
				// QZone posts use a dedicated content object carrying title, image, target link
				// and text; setShareMedia attaches it to the service before directShare sends it.
				QZoneShareContent qzone = new QZoneShareContent();
				//设置分享图片
				qzone.setShareImage(shareImage);
				//设置标题
				qzone.setTitle(getString(R.string.app_name));
				//设置分享内容跳转URL
				qzone.setTargetUrl("hhp://t.cn/8Ftvnwn");
				//设置分享内容
				qzone.setShareContent(shareText.getText().toString());
				qzone.setAppWebSite("hhp://t.cn/8Ftvnwn");
				//给操作添加分享内容实体
				socialService.setShareMedia(qzone);
				socialService.directShare(this, SHARE_MEDIA.QZONE, postListener);
			} catch (Exception e) {}
		}
	}
	
	/**
	 * 新浪微博的分享
	 **/
	final void shareToSina() {
		// Same authorize-first rule as QZone; once authorized, the link is appended to the typed
		// text and posted as plain text.
		if (!OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
			startOauth(SHARE_MEDIA.SINA);	
		} else {
			socialService.setShareContent(shareText.getText().toString()+"hhp://t.cn/zRGG0jY");
			socialService.directShare(this, SHARE_MEDIA.SINA, postListener);
		}
	}
	
	/**
	 * 人人的分享
	 **/
	final void shareToRenren() {
		// Same flow again: unauthorized only starts OAuth, authorized sets the site link and posts
		// the plain text.
		if (!OauthHelper.isAuthenticated(this, SHARE_MEDIA.RENREN)) {
			startOauth(SHARE_MEDIA.RENREN);
		} else {
			socialService.setAppWebSite(SHARE_MEDIA.RENREN, "hhp://vendor.example/words-screen-lock/");
			socialService.setShareContent(shareText.getText().toString());
			socialService.directShare(this, SHARE_MEDIA.RENREN, postListener);
		}
	}

	/**
	 * Composes the prefilled message from interleaved template strings and live values, then
	 * colours and enlarges the numbers with spans whose offsets are the summed lengths of every
	 * piece appended before them.
	 */
	private void refreshShareText() {
		int totalRecords = BeidanciDatabase.getInstance(this).getTodayRecordCount();
		// scSize: with "word_everyday" at -1 it is the gap between the "today_id" and
		// "last_day_id" preferences, e.g. 250 - 220 = 30; otherwise it is the length of the day
		// list, and stays 0 if that list is null.
		int scSize = 0;
		if (PrefUtils.getInt(this, "word_everyday", 30) == -1) {
			scSize = PrefUtils.getInt(this, "today_id", 0) - PrefUtils.getInt(this, "last_day_id", 0);
		} else {
			String[] words = AppStartup.getDayList(this);
			if (words != null) {
				scSize = words.length;
			}
		}
		
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// The dictionary key defaults to "ciku_03" when none is stored; its entry's name is
		// spliced into the message.
		String ciku = PrefUtils.getString(context, "ciku", "ciku_03");
		Ciku entry = BeidanciDatabase.getInstance(context).getCiku(context, ciku);
		// With no records today the 2_x templates are used and a literal "0" fills the record
		// slot, so the offsets add "0".length() instead of a count's length.
		if (totalRecords == 0) {
			String text1 = getString(R.string.share_template_2_1);
			String text2 = getString(R.string.share_template_2_2);
			String text3 = getString(R.string.share_template_2_3);
			String text4 = getString(R.string.share_template_2_4);
			String text5 = getString(R.string.share_template_2_5);

			// Days with records are read in both branches; only today's record count chooses the
			// template.
			String totalDayText = String.valueOf(BeidanciDatabase.getInstance(this).getRecordDays());
			String recordText = entry.name;
			String scText = String.valueOf(scSize);
			
			int totalDayIndex = text1.length();
			int recordIndex = totalDayIndex + totalDayText.length() + text2.length();
			// Worked offsets: if text1 is 4 chars, the day count is "12" and text2 is 5 chars, the
			// day span covers 4..6 and recordIndex is 4+2+5 = 11; scIndex then skips the "0",
			// text3, the dictionary name and text4, landing on the first digit of scText.
			int scIndex = recordIndex + "0".length() + text3.length() + recordText.length() + text4.length();
			ssb.append(text1).append(totalDayText).append(text2).append("0").append(text3).append(recordText).append(text4).append(scText).append(text5);
			
			ForegroundColorSpan totalDaySpan = new ForegroundColorSpan(getResources().getColor(R.color.blue_color_2));
			AbsoluteSizeSpan totalDaySpanSize = new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.txt_xlarge));
			ForegroundColorSpan recordSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue_color_2));
			AbsoluteSizeSpan recordSpanSize = new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.txt_xlarge));
			ForegroundColorSpan backRateSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue_color_2));
			AbsoluteSizeSpan backRateSpanSize = new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.txt_xlarge));
			ForegroundColorSpan scSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue_color_2));
			AbsoluteSizeSpan scSpanSize = new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.txt_xlarge));
			
			// These indices must follow the append order above exactly; changing the order or
			// adding a piece without updating the sums moves the highlight onto the wrong
			// characters. SPAN_INCLUSIVE_INCLUSIVE also extends the style to text typed at either
			// edge of a number.
			ssb.setSpan(totalDaySpan, totalDayIndex, totalDayIndex + totalDayText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(totalDaySpanSize, totalDayIndex, totalDayIndex + totalDayText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(recordSpan, recordIndex, recordIndex + "0".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(recordSpanSize, recordIndex, recordIndex + "0".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(scSpan, scIndex, scIndex + scText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(scSpanSize, scIndex, scIndex + scText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		} else {
			String text1 = getString(R.string.share_template_1_1);
			String text2 = getString(R.string.share_template_1_2);
			String text3 = getString(R.string.share_template_1_3);
			String text4 = getString(R.string.share_template_1_4);
			String text5 = getString(R.string.share_template_1_5);
			String text6 = getString(R.string.share_template_1_6);

			String totalDayText = String.valueOf(BeidanciDatabase.getInstance(this).getRecordDays());
			String recordText = String.valueOf(totalRecords);
			String backRateText = formatRetention(totalRecords);
			String scText1 = entry.name;
			String scText2 = String.valueOf(scSize);
			
			int totalDayIndex = text1.length();
			int recordIndex = totalDayIndex + totalDayText.length() + text2.length();
			int backRateIndex = recordIndex + recordText.length() + text3.length();
			// scIndex1 skips backRateText, text4, the dictionary name and text5 to reach scText2,
			// the word count; the dictionary name itself gets no span.
			int scIndex1 = backRateIndex + backRateText.length() + text4.length() + scText1.length() + text5.length();
			ssb.append(text1).append(totalDayText).append(text2).append(recordText).append(text3).append(backRateText).append(text4).append(scText1).append(text5).append(scText2).append(text6);
			
			ForegroundColorSpan totalDaySpan = new ForegroundColorSpan(getResources().getColor(R.color.blue_color_2));
			AbsoluteSizeSpan totalDaySpanSize = new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.txt_xlarge));
			ForegroundColorSpan recordSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue_color_2));
			AbsoluteSizeSpan recordSpanSize = new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.txt_xlarge));
			ForegroundColorSpan backRateSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue_color_2));
			AbsoluteSizeSpan backRateSpanSize = new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.txt_xlarge));
			ForegroundColorSpan scSpan1 = new ForegroundColorSpan(getResources().getColor(R.color.blue_color_2));
			AbsoluteSizeSpan scSpanSize1 = new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.txt_xlarge));
			ForegroundColorSpan scSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.blue_color_2));
			AbsoluteSizeSpan scSpanSize2 = new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.txt_xlarge));
			
			ssb.setSpan(totalDaySpan, totalDayIndex, totalDayIndex + totalDayText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(totalDaySpanSize, totalDayIndex, totalDayIndex + totalDayText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(recordSpan, recordIndex, recordIndex + recordText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(recordSpanSize, recordIndex, recordIndex + recordText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(backRateSpan, backRateIndex, backRateIndex + backRateText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(backRateSpanSize, backRateIndex, backRateIndex + backRateText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(scSpan1, scIndex1, scIndex1 + scText2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			ssb.setSpan(scSpanSize1, scIndex1, scIndex1 + scText2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		
		// Setting the SpannableStringBuilder keeps its spans in the editable text; focus is then
		// dropped from the box.
		shareText.setText(ssb);
		shareText.clearFocus();
	}
	
	/**
	 * 开始授权
	 **/
	private void startOauth(SHARE_MEDIA platform) {
		// ShareAuthListener receives the authorization result; callers post nothing in the same
		// call.
		socialService.doOauthVerify(context, platform, new ShareAuthListener(this));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		logger.logDebug("======================onActivityResult=====================");
		// The request code picks the SSO handler registered in onCreate; codes with no handler,
		// such as results unrelated to SSO, are ignored here.
		UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
		   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	// 分享项
	class ShareItem {
		public int type;
		public int iconResId;
		public int textResId;
	}
	
	// 分享项目适配
	class ShareAdapter extends BaseAdapter {
		private List<ShareItem> items;
		private LayoutInflater inflater;
		
		public ShareAdapter(Context context, List<ShareItem> items) {
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getShareItem(position);
		}
		
		public ShareItem getShareItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled cells: a new view is inflated and its holder stored as a tag once, and
		 * later binds read the holder back instead of searching the view tree.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShareItemHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_share, null);
				
				holder = new ShareItemHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.item_share_icon);
				holder.text = (TextView) convertView.findViewById(R.id.item_share_text);
				convertView.setTag(holder);
			} else {
				holder = (ShareItemHolder) convertView.getTag();
			}
			
			ShareItem item = getShareItem(position);
			holder.icon.setImageResource(item.iconResId);
			holder.text.setText(item.textResId);
			
			return convertView;
		}
		
	}
	
	class ShareItemHolder {
		ImageView icon;
		TextView text;
	}
	
	/**
	 * Logistic curve of the record count n: with x = 4(36.4 - n)/sqrt(2π)/20, the result 1 -
	 * e^x/(e^x+1) equals 1/(1+e^x), rising toward 100% as n grows. At n = 36.4, x is 0, giving 0.5
	 * and "50%"; at n = 0, x ≈ 2.90 and e^x ≈ 18.3, giving about 0.052 and "5%". DecimalFormat
	 * "0%" multiplies by 100 and rounds to a whole percent.
	 */
	public static String formatRetention(float totalRecords) {
		double exp = Math.exp(4.0F * (36.4F - totalRecords) / Math.sqrt(2 * Math.PI) / 20);
		double backRate = 1 - exp / (exp + 1);
		return new DecimalFormat("0%").format(backRate);
	}
}
