/*
 * Lists controllers for a sub-user, each row with a name, an edit checkbox and a DND toggle taken
 * from a SubUser item. isEdit, fixed at construction, decides whether the controls can be used at
 * all. The DND toggle is further enabled only while the row's checkbox is checked. Tapping either
 * control reports the row position and the current states of both controls through
 * SubUserControllerAdapterCallBack, and a DND tap also passes a message to SendSms.sendToastSms.
 */
package com.smart.drip.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.smart.drip.R;
import com.smart.drip.model.SubUser;
import com.smart.drip.sms.SendSms;

import java.util.ArrayList;

public class SubUserControllerAdapter extends BaseAdapter
{
    /**
     * A raw list, replaced by the constructor argument; every element must be a SubUser because
     * getItem casts.
     */
    ArrayList mArrayList = new ArrayList();
    Activity mContext;
    LayoutInflater mLayoutInflater;
    SubUserControllerAdapterCallBack callBack;
    boolean isEdit;

    public interface SubUserControllerAdapterCallBack
    {
        void doCallBack(int position, boolean isCheckBoxChecked, boolean isDnd);
    }

    public SubUserControllerAdapter(Activity context, SubUserControllerAdapterCallBack callBack, ArrayList listData,boolean isEdit)
    {
        this.callBack =callBack;
        this.mArrayList = listData;
        this.mContext = context;
        this.isEdit = isEdit;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public int getCount()
    {
        return mArrayList.size();
    }

    public SubUser getItem(int position)
    {
        return (SubUser) mArrayList.get(position);
    }

    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {

        ViewHolder mViewHolder;

        if (convertView == null)
        {

            convertView = mLayoutInflater.inflate(R.layout.list_item_sub_user_edit_controller, parent, false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);

        }

        else mViewHolder = (ViewHolder) convertView.getTag();

        final SubUser currentListData = getItem(position);

        mViewHolder.tvControllerName.setText(currentListData.getmControllerName());
        mViewHolder.cbControllerEdit.setChecked(currentListData.ismCheckBoxStatus());
        mViewHolder.tbDND.setChecked(currentListData.ismDNDStatus());
        // A first pass at enabling; the DND toggle's state is settled again at the end of getView
        // once the checkbox state is known.
        mViewHolder.tbDND.setEnabled(isEdit);
        mViewHolder.cbControllerEdit.setEnabled(isEdit);

        // Final copies let the anonymous listeners reach this row's widgets and data; the position
        // and item are those of the latest bind of this view.
        final ViewHolder mFinalViewHolder = mViewHolder;

        mViewHolder.cbControllerEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both states are read from the widgets at click time, after the checkbox has
                // toggled. The callback therefore sees the new checkbox value and the unchanged
                // DND value.
                boolean isChecked = mFinalViewHolder.cbControllerEdit.isChecked();
                boolean isDnd = mFinalViewHolder.tbDND.isChecked();
                callBack.doCallBack(position,isChecked,isDnd);
            }
        });

        mViewHolder.tbDND.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = mFinalViewHolder.cbControllerEdit.isChecked();
                boolean isDnd = mFinalViewHolder.tbDND.isChecked();
                callBack.doCallBack(position,isChecked,isDnd);
                // isDnd is the toggle's state after the tap. The message is a string resource
                // followed by the controller name, with the on or off resource chosen by the new
                // state.
                if(isDnd){
                    SendSms.sendToastSms(mContext, mContext.getString(R.string.sub_user_dnd_on)+currentListData.getmControllerName());
                }else
                {
                    SendSms.sendToastSms(mContext, mContext.getString(R.string.sub_user_dnd_off)+currentListData.getmControllerName());
                }
            }
        });

        // If the row is checked and isEdit is set, DND is enabled. If it is checked without
        // isEdit, DND stays disabled from the earlier setEnabled, and if it is unchecked, DND is
        // always disabled. This runs only on bind, so ticking the checkbox does not enable the
        // toggle until the row is bound again.
        if(mViewHolder.cbControllerEdit.isChecked()){
            if(isEdit)
            mViewHolder.tbDND.setEnabled(true);
        }else{
            mViewHolder.tbDND.setEnabled(false);
        }
        return convertView;
    }

    private class ViewHolder
    {
        TextView tvControllerName;
        CheckBox cbControllerEdit;
        ToggleButton tbDND;


        public ViewHolder(View convertView)
        {
            cbControllerEdit = (CheckBox) convertView.findViewById(R.id.cb_sub_user_edit);
            tvControllerName = (TextView) convertView.findViewById(R.id.tv_controller_name);
            tbDND = (ToggleButton) convertView.findViewById(R.id.tb_dnd);
        }
    }

}
