package com.zenvabex.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvabex.meimengedu.R;
import com.zenvabex.meimengteacher.bean.CommonNoticeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs a list of notice rows from the list the caller passes in. The list is held, not copied, so
 * changes to it show up after notifyDataSetChanged.
 */
public class CommonAdapter extends BaseAdapter {

	private List<CommonNoticeEntity> listmains = new ArrayList<CommonNoticeEntity>();

	private  TextView content;
	private  TextView time;
	private  ImageView title;
	private Context mcontext;

	public CommonAdapter(Context context, List<CommonNoticeEntity> connot) {
		this.mcontext = context;
		this.listmains = connot;
	}

	/**
	 * How many items are in the data set represented by this Adapter.
	 * 
	 * @return Count of items.
	 */
	@Override
	public int getCount() {
		return listmains.size();
	}

	/**
	 * Get the data item associated with the specified position in the data set.
	 * 
	 * @param arg0
	 *            Position of the item whose data we want within the adapter's
	 *            data set.
	 * @return The data at the specified position.
	 */
	@Override
	public Object getItem(int arg0) {
		return listmains.get(arg0);
	}

	/**
	 * Get the row id associated with the specified position in the list.
	 * 
	 * @param arg0
	 *            The position of the item within the adapter's data set whose
	 *            row id we want.
	 * @return The id of the item at the specified position.
	 */
	@Override
	public long getItemId(int arg0) {

		// The position doubles as the row id, so ids shift when items are inserted or removed.
		return arg0;
	}

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set.
	 * 
	 * @param position
	 *            The position of the item within the adapter's data set of the
	 *            item whose view we want.
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view. Heterogeneous
	 *            lists can specify their number of view types, so that this
	 *            View is always of the right type (see
	 *            {@link #getViewTypeCount()} and
	 *            {@link #getItemViewType(int)}).
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is handed in. attachToRoot is false because the list
		// attaches the row itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.commondetail, parent, false);
		}
		// Lookups run on every call, recycled rows included, because these fields are reassigned
		// for each row drawn.
		title = (ImageView) convertView.findViewById(R.id.title);
		
				time = (TextView)convertView.findViewById(R.id.time);
				content = (TextView)convertView.findViewById(R.id.content);

				// These type values set their own icon. Any other value takes the plain notice
				// icon that a new row starts with.
				switch (listmains.get(position).getType()) {
				case 2:
					title.setBackgroundResource(R.drawable.iiquanyuantongzhi);
					break;
				case 6:
					title.setBackgroundResource(R.drawable.iofuyaotixing);
					break;
				case 8:
					title.setBackgroundResource(R.drawable.fasongjilu);
					break;
				case 10:
					title.setBackgroundResource(R.drawable.iiihuodongtongzhi);
					break;
				case 11:
					title.setBackgroundResource(R.drawable.icon_weidaoyuanyin);
					break;
				default:
					title.setBackgroundResource(R.drawable.notice);
					break;
					}
				time.setText(listmains.get(position).getTime());
				content.setText(listmains.get(position).getContent());

		return convertView;
	}

}
