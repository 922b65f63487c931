/*
 * Renders the book-detail panel after a detail load, reading the controller's detailData and
 * toggling activity views on the handler's thread. Message 0 fills the panel when a book name is
 * present, and otherwise shows the no-detail layout with a no-book image. Message 1 shows the same
 * layout with a network-error image and the bottom layout. Both paths record in noDetailShown
 * whether the placeholder is up, and the waiting indicator is hidden first whatever the message.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

//load detail handler.
final class BookDetailHandler extends Handler {

	final ReadPanelController owner;

	BookDetailHandler(final ReadPanelController owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(final Message msg) {
		try {
			owner.activity.hideWaiting();
			switch (msg.what) {
			case 0:
				// An empty book name is treated as no detail, even on message 0.
				if (!TextUtils.isEmpty(owner.detailData.bookname)) {						
					
					((TextView) owner.detailPanel.findViewById(R.id.tv_bookName)).setText(owner.detailData.bookname);
					// Type 5 shows author, origin site, category, size and update time. Any other
					// type hides author and category, shows the publisher and a price row, and
					// uses a different time label.
					if (owner.resType == 5) {
						((TextView) owner.detailPanel.findViewById(R.id.tv_author)).setText(owner.activity.getString(R.string.bookdetail_author, owner.detailData.author));
						((TextView) owner.detailPanel.findViewById(R.id.tv_origin)).setText(owner.activity.getString(R.string.bookdetail_origin, owner.detailData.siteName));
						((TextView) owner.detailPanel.findViewById(R.id.tv_category)).setText(owner.activity.getString(R.string.bookdetail_category, owner.detailData.booktype));
						((TextView) owner.detailPanel.findViewById(R.id.tv_size)).setText(owner.activity.getString(R.string.bookdetail_size, owner.detailData.size));
						((TextView) owner.detailPanel.findViewById(R.id.tv_time)).setText(owner.activity.getString(R.string.bookdetail_updatetime, owner.detailData.updateTime));
					}else{
						((TextView) owner.detailPanel.findViewById(R.id.tv_author)).setVisibility(View.GONE);
						((TextView) owner.detailPanel.findViewById(R.id.tv_origin)).setText(owner.activity.getString(R.string.bookdetail_press, owner.detailData.publishername));
						
						((TextView) owner.detailPanel.findViewById(R.id.tv_category)).setVisibility(View.GONE);
						
						owner.detailPanel.findViewById(R.id.layout_price).setVisibility(View.VISIBLE);
						TextView tvPrice = (TextView) owner.detailPanel.findViewById(R.id.tv_price);
						String panda_coin_string = owner.detailData.panda_coin_string;
						// The coin icon sits beside the price only when the price text is
						// non-empty and equals neither the free string nor the purchased string.
						// For example, the free string clears all compound drawables.
						if (!TextUtils.isEmpty(panda_coin_string)){							
							if (panda_coin_string.equals(owner.activity.getString(R.string.free)) || panda_coin_string.equals(owner.activity.getString(R.string.chapter_purchased))){
								tvPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
							}else{
								tvPrice.setCompoundDrawablesWithIntrinsicBounds(owner.activity.getResources().getDrawable(R.drawable.panda_coin), null, null, null);
							}
						}else{
							tvPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						}
						
						tvPrice.setText(owner.detailData.panda_coin_string);
						((TextView) owner.detailPanel.findViewById(R.id.tv_size)).setText(owner.activity.getString(R.string.bookdetail_size, owner.detailData.size));
						((TextView) owner.detailPanel.findViewById(R.id.tv_time)).setText(owner.activity.getString(R.string.bookdetail_time, owner.detailData.updateTime));
					}
					((TextView) owner.detailPanel.findViewById(R.id.tv_content)).setText(owner.detailData.introduction);
					ImageView imgCover = (ImageView) owner.detailPanel.findViewById(R.id.img_cover);
					// The cover is requested at 92 by 122 dp, converted to pixels.
					AppUtils.loadImage(owner.detailData.imageLocalSrc, imgCover, AppUtils.dipToPx(92), AppUtils.dipToPx(122));
					
					// Shows the detail scroll view and hides both the placeholder and the bottom
					// layout, so no bottom area left from an earlier failure stays visible.
					owner.detailPanel.findViewById(R.id.scrollView_detail).setVisibility(View.VISIBLE);
					owner.activity.findViewById(R.id.layout_nodetail).setVisibility(View.GONE);	
					owner.noDetailShown = false;
					owner.activity.findViewById(R.id.detail_bottom_layout).setVisibility(View.GONE);						
				}else{
					ImageView imgCommentInfo = (ImageView) owner.activity.findViewById(R.id.img_detail_info);
					imgCommentInfo.setImageResource(R.drawable.comment_nobook_info);
					
					// Arrows are hidden and the bottom layout stays gone here, unlike message 1,
					// which shows both.
					owner.activity.findViewById(R.id.img_detail_arrows).setVisibility(View.INVISIBLE);		
					
					owner.activity.findViewById(R.id.layout_nodetail).setVisibility(View.VISIBLE);		
					// Top padding is taken from the controller each time the placeholder is shown.
					owner.activity.findViewById(R.id.layout_nodetail).setPadding(0, owner.getPanelTopPadding(), 0, 0);
					owner.noDetailShown = true;
					owner.activity.findViewById(R.id.scrollView_detail).setVisibility(View.GONE);	
					
					owner.activity.findViewById(R.id.detail_bottom_layout).setVisibility(View.GONE);
				}
				break;
			case 1:
				
				owner.activity.findViewById(R.id.img_detail_arrows).setVisibility(View.VISIBLE);	
				
				ImageView imgCommentInfo = (ImageView) owner.activity.findViewById(R.id.img_detail_info);
				imgCommentInfo.setImageResource(R.drawable.comment_network_error);
				
				owner.activity.findViewById(R.id.layout_nodetail).setVisibility(View.VISIBLE);		
				owner.activity.findViewById(R.id.layout_nodetail).setPadding(0, owner.getPanelTopPadding(), 0, 0);		
				owner.noDetailShown = true;
				owner.activity.findViewById(R.id.scrollView_detail).setVisibility(View.GONE);
				// Only this failure path makes the bottom layout visible.
				owner.activity.findViewById(R.id.detail_bottom_layout).setVisibility(View.VISIBLE);
				break;
			default:
				// Unknown message codes fall through to the default Handler behaviour.
				super.handleMessage(msg);
			}
		} catch (Exception e) {
			// Any exception while touching views, such as a null detailData on message 0, is only
			// logged.
			Logger.debug(e);
		}
	}
}
