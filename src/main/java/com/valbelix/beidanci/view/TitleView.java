/*
 * Builds an app title bar from three parts: a back area (arrow plus launcher logo) that finishes
 * the hosting Activity, a stretching single-line title, and menu entries. Entries of viewType 2 go
 * straight onto the bar as MenuItemView children. Any other type is collected in menuItems behind
 * one overflow button, which is created on first use and kept as the last child. Tapping that
 * button opens a PopupWindow whose list, backed by MenuAdapter, dismisses itself and forwards the
 * chosen item's listener. barHeight, derived from the topbar drawable, sizes the back area, the
 * entries and the popup rows.
 */
package com.valbelix.beidanci.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valbelix.beidanci.R;
import com.valbelix.beidanci.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TitleView extends LinearLayout {
    private TextView titleText;

    public LinearLayout goBackLayout;
    private ImageView goBackImage;
    private ImageView logoImage;

    /**
     * Overflow button. It is null until the first non-type-2 item arrives, and it decides where
     * later bar entries are inserted.
     */
    MenuItemView moreButton;
    public List<MenuItem> menuItems;

    /**
     * Bar height in pixels, set while the back button is built; see getBackHeight.
     */
    public int barHeight;

    LayoutInflater inflater;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs);
    }

    public TitleView(Context context) {
        super(context);
        initLayout(context, null);
    }

    private void initLayout(Context context, AttributeSet attrs) {
        inflater = LayoutInflater.from(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(R.drawable.topbar);

        initBackButton(context);

        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 lets the title take whatever space the back area and menu
        // entries leave.
        titleText.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        titleText.setTextColor(getResources().getColor(R.color.title_txt_color));
        titleText.setTextSize(18);
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleText);

        // 用户自定义标题属性
        if (attrs != null) {
            // Index 0 is the first attribute of the head_view styleable; when the layout supplies
            // it, it is read as the title text.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.head_view);
            if (typedArray.hasValue(0)) {
                setTitle(typedArray.getString(0));
            }
            // Returns the TypedArray to the framework for reuse; it must not be read after this.
            typedArray.recycle();
        }
    }

    private void initBackButton(Context context) {
        goBackLayout = new LinearLayout(context);
        goBackLayout.setGravity(Gravity.CENTER_VERTICAL);
        goBackLayout.setOrientation(HORIZONTAL);

        goBackImage = new ImageView(context);
        goBackImage.setImageResource(R.drawable.top_back);
        goBackLayout.addView(goBackImage);

        logoImage = new ImageView(context);
        int padding = AppUtils.dipToPx(getContext(), 6);
        goBackLayout.setPadding(padding, 0, padding, 0);
        logoImage.setImageResource(R.drawable.ic_launcher);
        // Must be set before the layout params below, which size the logo to two thirds of it; for
        // example, barHeight 96 gives a 64 x 64 logo.
        barHeight = getBackHeight();
        logoImage.setLayoutParams(new LinearLayout.LayoutParams(barHeight * 2 / 3, barHeight * 2 / 3));
        goBackLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight));
        goBackLayout.addView(logoImage);
        goBackLayout.setBackgroundResource(R.color.menu_item_bg);
        goBackLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast assumes an Activity context; any other context makes the click throw
                // ClassCastException.
                Activity activity = (Activity) getContext();
                activity.finish();
            }
        });
        addView(goBackLayout);
    }

    /**
     * @param text
     *            设置标题文本
     */
    public void setTitle(String text) {
        titleText.setText(text);
    }

    public void setTitle(int textResId) {
        setTitle(getResources().getString(textResId));
    }

    public void addMenuItem(MenuItem item) {
        if (item.viewType == 2) {
            MenuItemView itemView = new MenuItemView(getContext());
            itemView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, barHeight));

            // -1 is the no-icon default from MenuItem.
            if (item.iconRes != -1) {
                itemView.setIcon(item.iconRes);
            }

            if (!TextUtils.isEmpty(item.text)) {
                itemView.setTxt(item.text);
            }

            if (item.clickListener != null) {
                itemView.setOnClickListener(item.clickListener);
            }

            // With an overflow button present, the entry is inserted just before it so the button
            // stays rightmost; for example, with 4 children the new entry goes to index 3.
            if (moreButton == null) {
                addView(itemView);
            } else {
                addView(itemView, getChildCount() - 1);
            }
        } else {
            // Any viewType other than 2 goes to the overflow list; the overflow button is created
            // and appended only once.
            if (moreButton == null) {
                moreButton = new MenuItemView(getContext());
                moreButton.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, barHeight));
                moreButton.setIcon(R.drawable.menu_more);
                moreButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showMorePopup();
                    }
                });
                addView(moreButton);
            }

            if (menuItems == null) {
                // Created lazily, so menuItems stays null until the first overflow item is added.
                menuItems = new ArrayList<MenuItem>(3);
            }
            menuItems.add(item);
        }
    }

    /**
     * Called from the overflow button's click, and that button exists only after an item has been
     * added to menuItems, so the list is never empty here.
     */
    final void showMorePopup() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.popmenu_view, null);
        final ListView listView = (ListView) layout.findViewById(R.id.listview);
        final MenuAdapter adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        final PopupWindow popup = new PopupWindow(getContext());
        popup.setAnimationStyle(R.style.menu_popup_animation);
        // The popup is two fifths of the screen wide, matching the row width set in
        // MenuAdapter.getView.
        popup.setWidth(AppUtils.getScreenWidth(getContext()) * 2 / 5);
        // Each item gets its bar height plus 3 dp. For example, barHeight 96, with 3 dp = 6 px and
        // two items, gives (96 + 6) * 2 = 204 px.
        popup.setHeight((barHeight + AppUtils.dipToPx(getContext(), 3)) * menuItems.size());
        popup.setContentView(layout);
        // A non-null background lets setOutsideTouchable dismiss the popup when the user touches
        // outside it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        popup.setFocusable(true);

        // frame.top is where the visible window area starts below the status bar, so adding
        // barHeight places the popup just under this bar.
        Rect frame = new Rect();
        ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // With RIGHT | TOP gravity, x is measured from the right edge, so 10 puts the popup 10 px
        // in from that edge.
        popup.showAtLocation(moreButton, Gravity.RIGHT | Gravity.TOP, 10, frame.top + this.barHeight);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The popup is dismissed first; the chosen item's listener then receives this
                // TitleView as the clicked view.
                popup.dismiss();
                MenuItem item = adapter.getMenuItem(position);
                if (item.clickListener != null) {
                    item.clickListener.onClick(TitleView.this);
                }
            }
        });
    }

    public ImageView getGoBack() {
        return goBackImage;
    }

    public TextView getTitle() {
        return titleText;
    }

    /**
     * Decodes only the bounds of topbar, then returns (int)(outHeight * density / 2); for example,
     * outHeight 72 at density 2.0 gives 72.
     */
    public int getBackHeight() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Fills outHeight without allocating pixel memory for the bitmap.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.topbar, opts);
        float density = getResources().getDisplayMetrics().density;
        return (int) (opts.outHeight * density / 2);
    }

    /**
     * One menu entry. viewType 2 places it on the bar and any other value places it in the
     * overflow popup; iconRes -1 or empty text leave that part unset.
     */
    public static class MenuItem {
        public int viewType = 2;
        public int iconRes = -1;
        public String text;
        public OnClickListener clickListener;

        public MenuItem(int viewType) {
            this.viewType = viewType;
        }
    }

    /**
     * Feeds the overflow popup's ListView from the enclosing view's menuItems list, reading it at
     * call time.
     */
    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return getMenuItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, ignoring convertView; the holder only groups
            // the row's two child views.
            MenuItemHolder holder = new MenuItemHolder();
            convertView = inflater.inflate(R.layout.item_menu_more, null);
            // Rows are two fifths of the screen wide and barHeight tall, matching the popup size.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AppUtils.getScreenWidth(getContext()) * 2 / 5, barHeight));

            holder.iconView = (ImageView) convertView.findViewById(R.id.menu_icon);
            holder.textView = (TextView) convertView.findViewById(R.id.menu_txt);
            MenuItem item = getMenuItem(position);
            if (item.iconRes != -1) {
                holder.iconView.setImageResource(item.iconRes);
                // The icon is made visible only when the item has one.
                holder.iconView.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(item.text)) {
                holder.textView.setText(item.text);
            }

            return convertView;
        }

        public MenuItem getMenuItem(int position) {
            return menuItems.get(position);
        }
    }

    public class MenuItemHolder {
        ImageView iconView;
        TextView textView;
    }
}
