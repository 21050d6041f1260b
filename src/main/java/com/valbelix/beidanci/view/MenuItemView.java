/*
 * Builds a horizontal menu entry holding an icon and a label. Both parts stay hidden until setIcon
 * or setTxt gives them content, so an entry shows only what its caller sets.
 */
package com.valbelix.beidanci.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbelix.beidanci.R;
import com.valbelix.beidanci.util.AppUtils;

public class MenuItemView extends LinearLayout {
    ImageView iconView;
    TextView textView;

    /**
     * Type tag stored as given; the one-argument constructor, which TitleView.addMenuItem uses,
     * passes 2.
     */
    public int viewType;

    public MenuItemView(Context context) {
        this(context, 2);
    }

    public MenuItemView(Context context, int viewType) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int padding = AppUtils.dipToPx(context, 12);
        setPadding(padding, 0, padding, 0);

        iconView = new ImageView(context);
        // GONE rather than INVISIBLE, so an entry without an icon takes no space; setIcon makes it
        // visible.
        iconView.setVisibility(View.GONE);

        int textPadding = AppUtils.dipToPx(context, 4);
        textView = new TextView(context);
        // The 4 dp left padding separates the label from the icon.
        textView.setPadding(textPadding, 0, 0, 0);
        textView.setVisibility(View.GONE);
        textView.setTextColor(getResources().getColor(R.color.title_txt_color));
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txt_normal));

        addView(iconView);
        addView(textView);

        this.viewType = viewType;
        setBackgroundResource(R.color.menu_item_bg);
    }

    public void setIcon(int iconRes) {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(iconRes);
    }

    public void setTxt(int textRes) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(textRes);
    }

    public void setTxt(String text) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
    }
}
