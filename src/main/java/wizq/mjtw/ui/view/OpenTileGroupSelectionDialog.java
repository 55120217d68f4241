/*
 * Lets the player choose which open tile group to use for a chow or a kong.
 * selectTargetMahjongAction filters the group list for IN_ORDER groups (chow) or kong formations,
 * draws each one as a tile bitmap in a clickable image view and adds it to the selection layout.
 * Tapping a view dispatches a select-open-tile-group-completed ViewEvent carrying the action and
 * that view's tile IDs. The index getters read the views built by the most recent selection call,
 * and onStop recycles their bitmaps and empties that list.
 */
package wizq.mjtw.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;

import wizq.mjtw.R;
import wizq.mjtw.datamodel.Enums;
import wizq.mjtw.datamodel.TileGroup;
import wizq.mjtw.event.ViewEvent;
import wizq.mjtw.ui.render.MahjongGraphicsManager;
import wizq.utils.event.EventHub;

public class OpenTileGroupSelectionDialog extends Dialog {

	/**
	 * The group list is kept by reference and read on each selectTargetMahjongAction call. The view
	 * list stays empty until then.
	 */
	public OpenTileGroupSelectionDialog (Activity ownerActivity, ArrayList<TileGroup> tileGroupList) {
		super(ownerActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		Window window=getWindow();  
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		window.getAttributes().windowAnimations = R.style.DialogAnimation;
		setContentView(R.layout.open_tile_group_selection_dialog);
   		
		m_TileGroupList = tileGroupList;
		m_OpenTileGroupImageViewList = new ArrayList<OpenTileGroupImageView>();
		// set owner activity for dispatching touch event
		setOwnerActivity(ownerActivity); 
	}

	/**
	 * Gives UNKNOWN when index is not below the number of views, for example before any selection
	 * or after onStop; a negative index passes the size check, and ArrayList.get then throws.
	 */
	public Enums.TileGroupFormationType getTileGroupFormationType(int index){
		Enums.TileGroupFormationType formationType = Enums.TileGroupFormationType.UNKNOWN;
		if(m_OpenTileGroupImageViewList.size() > index){
			formationType = m_OpenTileGroupImageViewList.get(index).getTileGroupFormationType();
		}
		return formationType;
	}
	
	/**
	 * Returns the view's own list, which for a kong includes the appended newest tile, or null
	 * when index is out of range.
	 */
	public ArrayList<Enums.TileID> getTileIDList(int index){
		ArrayList<Enums.TileID> tileIDList = null;
		if(m_OpenTileGroupImageViewList.size() > index){
			tileIDList = m_OpenTileGroupImageViewList.get(index).getTileIDList();
		}
		return tileIDList;
	}
	
	@Override
	protected void onStop(){
		// Bitmaps are found through the layout's children, not the view list, so clearing the list
		// does not stop them being recycled; afterwards the getters return UNKNOWN and null.
		recycleBitmapResources();
		m_OpenTileGroupImageViewList.clear();
		super.onStop();
	}
	
	private void recycleBitmapResources(){
		// retrieve tile group image view
		LinearLayout layout = (LinearLayout) findViewById(R.id.openTileGroupSelectLayout);
		
		// Only OpenTileGroupImageView children are recycled; any other child in the layout is
		// skipped.
		for(int i = 0, numberOfChildren = layout.getChildCount(); i < numberOfChildren; i++){
			View view = layout.getChildAt(i);
			if(view instanceof OpenTileGroupImageView){
				// clear view
				((OpenTileGroupImageView) view).recycle();
			}
		}
	}
	
	public int selectTargetMahjongAction(Enums.MahjongAction targetMahjongAction){
		int numberOfTileGroup = 0;
		// Recycling must happen before removeAllViews, because recycleBitmapResources finds the
		// old views through the layout and would miss them once they are detached.
		recycleBitmapResources();
		
		m_OpenTileGroupImageViewList.clear();
		// retrieve tile group image view
		LinearLayout layout = (LinearLayout) findViewById(R.id.openTileGroupSelectLayout);
		
		// clear layout, remove all children
		layout.removeAllViews();
		
		for(TileGroup tileGroup : m_TileGroupList){
			// Chow accepts only IN_ORDER groups and kong accepts any formation whose isKong is
			// true; any other action matches nothing and returns 0.
			if((targetMahjongAction == Enums.MahjongAction.CHOW && tileGroup.getFormationType() == Enums.TileGroupFormationType.IN_ORDER )
				|| 
			   (targetMahjongAction == Enums.MahjongAction.KONG && tileGroup.getFormationType().isKong())	
			){
				// get tile group hand check tile list
				ArrayList<Enums.TileID> tileIDList = new ArrayList<Enums.TileID>();
				// The call fills the list passed to it, so the list is created fresh for each
				// group and owned by that group's view.
				tileGroup.getTileListForResultHandCheck(tileIDList);
				
				// For a kong with a non-empty list, the newest tile is added once more, so the
				// bitmap and the reported list both gain one tile; a three-tile list becomes four.
				if(tileGroup.getFormationType().isKong() && tileIDList.size() > 0){
					tileIDList.add(tileGroup.getNewestTileID());
				}
				
				// create bitmap
				Bitmap image = MahjongGraphicsManager.getInstance(getContext()).createTileListBitmap(tileIDList);
				// create OpenTileGroupImageView
				OpenTileGroupImageView openTileGroupImageView = new OpenTileGroupImageView (getContext(),
						tileGroup.getFormationType(), tileGroup.getNewestTileID(), tileIDList);
				openTileGroupImageView.setLayoutParams(new LinearLayout.LayoutParams(
		        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				openTileGroupImageView.setImageBitmap(image);
				// setPadding takes pixels, so the 20-pixel gap on each side does not scale with
				// screen density.
				openTileGroupImageView.setPadding(20, 20, 20, 20);
				openTileGroupImageView.setOnClickListener(openGroupTileImageViewClickHandler);
				// add to list
				m_OpenTileGroupImageViewList.add(openTileGroupImageView);
				// add to layout
				layout.addView(openTileGroupImageView);
				// count
				numberOfTileGroup++;
			}
    	}
		// The count equals the number of views added; on 0 the layout is left empty.
		return numberOfTileGroup;	
	}
	
	/**
	 * Keeps the formation type and tile list next to the image, so the click handler can report
	 * them without looking back at the TileGroup.
	 */
	private class OpenTileGroupImageView extends ImageView{
		public OpenTileGroupImageView(Context context, AttributeSet attrs,
				Enums.TileGroupFormationType tileGroupFormationType, Enums.TileID targetTileID, ArrayList<Enums.TileID> tileIDList) {
			super(context, attrs);
			this.m_TargetTileID = targetTileID;
			this.m_TileIDList = tileIDList;
			this.m_TileGroupFormationType = tileGroupFormationType;
		}

		public OpenTileGroupImageView(Context context, Enums.TileGroupFormationType tileGroupFormationType, Enums.TileID targetTileID, ArrayList<Enums.TileID> tileIDList) {
			super(context);
			this.m_TargetTileID = targetTileID;
			this.m_TileIDList = tileIDList;
			this.m_TileGroupFormationType = tileGroupFormationType;
		}
		
		public Enums.TileGroupFormationType getTileGroupFormationType(){
			return m_TileGroupFormationType;
		}
		
		public ArrayList<Enums.TileID> getTileIDList(){
			return m_TileIDList;
		}
				
		private Enums.TileID m_TargetTileID = Enums.TileID.UNKNOWN;
		
		private Enums.TileGroupFormationType m_TileGroupFormationType = Enums.TileGroupFormationType.UNKNOWN;
		
		private ArrayList<Enums.TileID> m_TileIDList = null;
		
	}
	
	/**
	 * IN_ORDER views report CHOW and kong views report KONG; a view of any other type dispatches
	 * nothing. As in the action dialog, the event source is this listener.
	 */
	private View.OnClickListener openGroupTileImageViewClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			if(v instanceof OpenTileGroupImageView){
				OpenTileGroupImageView openTileGroupView = (OpenTileGroupImageView)v;
				
				if(openTileGroupView.getTileGroupFormationType() == Enums.TileGroupFormationType.IN_ORDER){
					// create event object
					ViewEvent viewEvent = ViewEvent.createSelectOpenTileGroupCompletedEvent(this,
							Enums.MahjongAction.CHOW, openTileGroupView.getTileIDList());
					// send event
					EventHub.getInstance().dispatchEvent(viewEvent);	
				}else if(openTileGroupView.getTileGroupFormationType().isKong()){						
					// create event object
					ViewEvent viewEvent = ViewEvent.createSelectOpenTileGroupCompletedEvent(this,
							Enums.MahjongAction.KONG, openTileGroupView.getTileIDList());
					// send event
					EventHub.getInstance().dispatchEvent(viewEvent);
				}
			}
		}
    };

	private ArrayList<OpenTileGroupImageView> m_OpenTileGroupImageViewList = null;
	private ArrayList<TileGroup> m_TileGroupList = null;

}
