/*
 * Adapts a list of ListTypeAlarm items to rows showing a label, time, repeat text, an on/off
 * toggle and a delete checkbox. Both click listeners come from the caller and are shared by every
 * row, so the caller must work out which row was clicked. Alongside the list it keeps a boolean
 * array of selections indexed by position. That array is sized at construction and resized only
 * through initConfirmArray, so the caller must call that when the item count changes or index
 * lookups can go out of range.
 */
package com.bravalia.band.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravalia.band.R;
import com.bravalia.band.Util.ScreenConfig;

import java.util.ArrayList;

public class ListViewAdapterAlarm extends BaseAdapter {
    private static final String TAG_CLASS = ListViewAdapterAlarm.class.getSimpleName() + "> ";
    /**
     * Held by reference, not copied, so changes to the caller's list appear after
     * notifyDataSetChanged.
     */
    private ArrayList<ListViewItem.ListTypeAlarm> mItemList;
    private LayoutInflater mInflater;
    private Context mContext;
    private int mLayout;
    private ListViewItem.ListTypeAlarm listViewItem;
    private int checkPostion;
    /**
     * One flag per position; its length is fixed until initConfirmArray replaces it, and it is
     * separate from each item's own getChecked value.
     */
    private boolean[] isCheckedConfrim;
    private View.OnClickListener mAlarmDeleteClickListener;
    private View.OnClickListener mOnOffClickListener;
    private ScreenConfig mSCreenConfig;


    public ListViewAdapterAlarm(Context context, int layout, ArrayList<ListViewItem.ListTypeAlarm> itemList, View.OnClickListener OnoffClickListener, View.OnClickListener AlarmDeleteClickListener) {
        mContext = context;
        mLayout = layout;
        mItemList = itemList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAlarmDeleteClickListener = AlarmDeleteClickListener;
        mOnOffClickListener = OnoffClickListener;
        // Sized to the list at this moment; an empty list gives a zero-length array.
        isCheckedConfrim = new boolean[itemList.size()];
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public ListViewItem.ListTypeAlarm getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    /**
     * Discards all selections; every entry of the new array starts false.
     */
    public void initConfirmArray(int itemListSize) {

        isCheckedConfrim = new boolean[itemListSize];
    }

    public void setAllChecked() {
        int tempSize = isCheckedConfrim.length;
        for (int i = 0; i < tempSize; i++) {
            isCheckedConfrim[i] = true;
        }
    }

    public void setChecked(int position) {
        // Toggles the flag, so calling twice restores it; a position beyond the array throws
        // ArrayIndexOutOfBoundsException.
        isCheckedConfrim[position] = !isCheckedConfrim[position];
    }

    public boolean getChecked(int position) {
        return isCheckedConfrim[position];
    }

    public void setUnChecked(int position) {
        isCheckedConfrim[position] = false;
    }

    /**
     * Collects selected positions in ascending order, e.g. flags [true, false, true] give [0, 2];
     * returns an empty list if none are set.
     */
    public ArrayList<Integer> geAllChecked() {
        int tempSize = isCheckedConfrim.length;
        ArrayList<Integer> mArrayList = new ArrayList<Integer>();
        for (int i = 0; i < tempSize; i++) {
            if (isCheckedConfrim[i]) {
                mArrayList.add(i);
            }
        }
        return mArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Rows are recycled by the list, so every view below is set on each call, not only after
        // inflation.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayout, parent, false);
        }


        // Each lookup goes through ListViewHolder; null results are skipped below so a layout
        // lacking one of these views still works.
        TextView alarmLable = (TextView) ListViewHolder.get(convertView, R.id.alarm_label);
        TextView alarmTime = (TextView) ListViewHolder.get(convertView, R.id.alarmTime);
        TextView alarmRepeat = (TextView) ListViewHolder.get(convertView, R.id.alarm_repeat);
        ToggleButton alarmOnoff = (ToggleButton) ListViewHolder.get(convertView, R.id.alarm_onoff);
        CheckBox alarmDelete = (CheckBox) ListViewHolder.get(convertView, R.id.alarmDelete);

        listViewItem = mItemList.get(position);
        checkPostion = position;

        if (alarmLable != null) {
            alarmLable.setText(listViewItem.getLabel());
        }

        if (alarmTime != null) {
            // Joins the two parts with a space, e.g. "AM" and "07:30" give "AM 07:30".
            alarmTime.setText(listViewItem.getAmpm() + " " + listViewItem.getHHMM());
        }

        if (alarmRepeat != null) {
            alarmRepeat.setText(listViewItem.getRepeat());
        }

        if (alarmOnoff != null) {
            alarmOnoff.setVisibility(View.VISIBLE);

            // On/off is shown by the background drawable: switch_g07 when on, switch_g06 when off.
            if (listViewItem.getOnoff())
                alarmOnoff.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.switch_g07));
            else
                alarmOnoff.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.switch_g06));


            // The same listener serves all rows; the clicked View passed to it is the toggle, not
            // the row.
            alarmOnoff.setOnClickListener(mOnOffClickListener);
        }

        if (alarmDelete != null) {
            // The delete icon follows the item's own checked flag, not isCheckedConfrim.
            if (!listViewItem.getChecked())
                alarmDelete.setBackground(mContext.getResources().getDrawable(R.drawable.alarm_del_unchk));
            else
                alarmDelete.setBackground(mContext.getResources().getDrawable(R.drawable.alarm_del_chk));
            alarmDelete.setOnClickListener(mAlarmDeleteClickListener);
        }

        // First row gets its own background, all others the last-row one
        if (position == 0)
            convertView.setBackground(mContext.getResources().getDrawable(R.drawable.list_alarm_first_selector_btn_click));
        else
            convertView.setBackground(mContext.getResources().getDrawable(R.drawable.list_alarm_last_selector_btn_click));


        return convertView;
    }

}
