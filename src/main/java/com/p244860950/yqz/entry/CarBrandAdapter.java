/*
 * ListView adapter for choosing a car brand from SecondCarContact entries grouped by their index
 * string. Each row shows the index above the name when it starts a new group, colors the name when
 * its id matches the selected id given at construction, and reports id and name to the
 * BrandOnClickListener when its container is tapped.
 */
package com.p244860950.yqz.entry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.p244860950.yqz.R;
import com.p244860950.yqz.bean.SecondCarContact;

import java.util.ArrayList;
import java.util.List;

/** * 选择品牌     */
public class CarBrandAdapter extends BaseAdapter {
	private Context context;
    /**
     * The constructor stores the caller's list itself, so later changes to that list show after
     * notifyDataSetChanged; it must not be null, since getCount reads its size.
     */
    private List<SecondCarContact> contacts = new ArrayList<SecondCarContact>();
    private int mSelectId = -1;
    private BrandOnClickListener mBrandOnClickListener;
    
    public CarBrandAdapter(Context context, List<SecondCarContact> list, int selectId, BrandOnClickListener brandOnClickListener) {
        this.context = context;
        this.contacts = list;
        this.mBrandOnClickListener = brandOnClickListener;
        this.mSelectId = selectId;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactsViewHolder viewHolder = null;

        // Views are recycled: a new row is inflated and its subviews looked up once, then the
        // holder travels in the view tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contacts, null);
            viewHolder = new ContactsViewHolder();
            viewHolder.indexView = (TextView)convertView.findViewById(R.id.tv_index);
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
            viewHolder.containerLayout = (RelativeLayout)convertView.findViewById(R.id.car_rl);
            viewHolder.avatarView = (ImageView)convertView.findViewById(R.id.iv_avatar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactsViewHolder)convertView.getTag();
        }

        final SecondCarContact contact = contacts.get(position);

        // The avatar is hidden on every row.
        viewHolder.avatarView.setVisibility(View.GONE);
        
        // A group header shows only where the index differs from the previous row, e.g. indexes A,
        // A, B show headers on rows 0 and 2. Entries with the same index must be adjacent, or that
        // index shows more than once; getIndex must not return null, as equals is called on it.
        if(position == 0 || !contacts.get(position - 1).getIndex().equals(contact.getIndex())) {
            viewHolder.indexView.setVisibility(View.VISIBLE);
            viewHolder.indexView.setText(contact.getIndex());
        } else {
            viewHolder.indexView.setVisibility(View.GONE);
        }
        // Both branches set the color so recycled rows don't keep an old highlight.
        if(mSelectId == contact.getId()) {
        	viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }else {// 未选择
        	viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.color_grey_15));
        }
        viewHolder.nameView.setText(contact.getName());

        // A new listener per bind captures this row's contact; a tap reports its id and name,
        // while mSelectId itself stays unchanged.
        viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBrandOnClickListener.onBrandOnClickListener(contact.getId(), contact.getName());
            }
        });
        return convertView;
    }

    class ContactsViewHolder{
        TextView indexView;
        TextView nameView;
        RelativeLayout containerLayout;
        ImageView avatarView;
    }

    interface BrandOnClickListener {
        void onBrandOnClickListener(int subId, String subTitle);
    }
}
