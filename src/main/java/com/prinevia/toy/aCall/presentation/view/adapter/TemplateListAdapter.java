/*
 * Renders TemplateItem rows for a list, reusing row views through a ViewHolder stored as each
 * view's tag. Each row is filled by setTemplateItem, which lays out SMS items (type 0) as one text
 * with an SMS icon and mail items (type 1) as two texts with a mail icon. The mode field, set
 * through setMode, decides whether the edit icon is hidden or shown with a blinking fade. One
 * static animation object is shared by every row and every adapter instance. getItemList copies
 * the current contents into a new list.
 */
package com.prinevia.toy.aCall.presentation.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinevia.toy.aCall.R;
import com.prinevia.toy.aCall.domain.entity.TemplateItem;

import java.util.ArrayList;

public class TemplateListAdapter extends ArrayAdapter<TemplateItem> {

    final int MODE_SEND = 0;
    final int MODE_EDIT = 1;

    final int ANIMATION_DURATION = 500;
    /**
     * Created lazily on the first edit-mode bind and held as a static across all instances, so
     * cancelling it in send mode stops it for every row that uses it.
     */
    static Animation animation;
    /**
     * Only MODE_SEND and MODE_EDIT change the edit icon; any other value leaves the icon as the
     * reused row last had it.
     */
    int mode = MODE_SEND;

    // 1行のメール表示で表示するテキストの最大行数
    final int MAX_MAIL_TEXT_LINE = 2;
    // 1行のSMS表示で表示するテキストの最大行数
    final int MAX_SMS_TEXT_LINE = 3;

    private class ViewHolder {
        TextView mainText;
        TextView subText;
        ImageView imageEdit;
        ImageView imageType;
    }

    public TemplateListAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // default view creation is never used.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once; recycled rows get their holder back from the tag.
        if (convertView == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.template_item, parent, false);

            holder = new ViewHolder();
            holder.mainText = convertView.findViewById(R.id.text_msg_main);
            holder.subText = convertView.findViewById(R.id.text_msg_sub);
            holder.imageEdit = convertView.findViewById(R.id.image_edit);
            holder.imageType = convertView.findViewById(R.id.image_msg_type);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        setTemplateItem(holder, getItem(position));

        return convertView;
    }

    /**
     * 現在表示しているアイテムのリストを取得する
     *
     * @return　アイテムのリスト
     */
    public ArrayList<TemplateItem> getItemList() {
        // Copies items in adapter order; with no items the result is an empty list.
        final int itemNum = getCount();
        final ArrayList<TemplateItem> list = new ArrayList<>(itemNum);

        for (int iLoop = 0; iLoop < itemNum; iLoop++) {
            list.add(getItem(iLoop));
        }

        return list;
    }

    @Override
    public void add(TemplateItem templateItem) {
        super.add(templateItem);
    }


    /**
     * Out-of-range positions, including negatives, are ignored instead of throwing, e.g. remove(3)
     * with three items does nothing.
     */
    public void remove(int position) {
        if (0 <= position && position < getCount()) {
            final TemplateItem item = getItem(position);
            remove(item);
        }
    }


    public void setMode(int mode) {
        this.mode = mode;
    }

    private void setTemplateItem(ViewHolder holder, TemplateItem item) {

        if (holder == null) {
            return;
        }

        // A null item clears both texts and returns early, so the icons, visibility and edit state
        // keep their values from the recycled row.
        if (item == null) {
            holder.mainText.setText("");
            holder.subText.setText("");
            return;
        }

        // type 0: SMS, type 1: メール
        if (item.type == 0) {
            // SMS rows hide the sub text and show the item's subText in the main field; the item's
            // mainText is not displayed for this type.
            holder.subText.setVisibility(View.GONE);
            holder.mainText.setMaxLines(MAX_SMS_TEXT_LINE);
            holder.imageType.setImageResource(R.drawable.ic_sms);

            if (item.subText != null && item.subText.length() > 0) {
                holder.mainText.setText(item.subText);
            } else {
                holder.mainText.setText("");
            }
        } else if (item.type == 1) {
            // Mail rows show mainText in the top field and subText below it.
            holder.subText.setVisibility(View.VISIBLE);
            holder.mainText.setMaxLines(MAX_SMS_TEXT_LINE);
            holder.subText.setMaxLines(MAX_MAIL_TEXT_LINE);
            holder.imageType.setImageResource(R.drawable.ic_mail);

            if (item.mainText != null && item.mainText.length() > 0) {
                holder.mainText.setText(item.mainText);
            } else {
                holder.mainText.setText("");
            }

            if (item.subText != null && item.subText.length() > 0) {
                holder.subText.setText(item.subText);
            } else {
                holder.subText.setText("");
            }
        }

        // This runs for every non-null item, including types other than 0 and 1, whose texts and
        // type icon are left as the recycled row had them.
        if (mode == MODE_SEND) {
            holder.imageEdit.setVisibility(View.GONE);

            // Cancel and reset return the shared animation to its start, and clearAnimation then
            // detaches it from this row's icon.
            if (animation != null) {
                animation.cancel();
                animation.reset();
            }

            holder.imageEdit.clearAnimation();

        } else if (mode == MODE_EDIT) {
            holder.imageEdit.setVisibility(View.VISIBLE);

            // Alpha fades from fully opaque to transparent over 500 ms and then reverses,
            // repeating without end, so one blink cycle lasts one second.
            if (animation == null) {
                animation = new AlphaAnimation(1, 0);
                animation.setDuration(ANIMATION_DURATION);
                animation.setInterpolator(new LinearInterpolator());
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.REVERSE);
            }

            // Each edit-mode bind restarts the shared animation on this row's icon.
            holder.imageEdit.startAnimation(animation);
        }

    }
}
