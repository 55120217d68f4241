/*
 * Full-screen, dimmed dialog where the user picks a table price setting and a dealer count with
 * two seek bars, then asks to create a table. onStart reads the user's name, gender and money and
 * pulls ordered lists of price indexes and dealer counts from TableManager. It preselects the
 * recommended values and calls updateUI. updateUI turns each selected value into a seek-bar
 * position, attaches the listeners and fills the text views. The listeners turn positions back
 * into values through the same lists. onStop drops the manager and lists, so progress events after
 * that are ignored.
 */
package wizq.mjtw.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import wizq.mjtw.R;
import wizq.mjtw.datamodel.Enums;
import wizq.mjtw.datamodel.User;
import wizq.mjtw.event.ViewEvent;
import wizq.mjtw.system.Constants;
import wizq.mjtw.system.ResourcesRetriever;
import wizq.mjtw.system.TableManager;
import wizq.mjtw.system.TablePriceSetting;
import wizq.mjtw.system.UserManager;
import wizq.utils.event.EventHub;

public class ChooseTableDialog extends android.app.Dialog {

	/**
	 * Set in onStart and cleared in onStop, so it is only usable while the dialog is started.
	 */
	private TableManager	m_TableManager;

	private String			m_UserName;
	private Enums.Gender	m_UserGender;
	private int				m_UserGameMoney;
	
	/**
	 * Holds a price index value, not a seek-bar position.
	 */
	private int				m_SelectedPriceIndex;
	/**
	 * Maps seek-bar position to price index: entry i is the price index shown at progress i.
	 */
	private ArrayList<Integer>	m_SeekBarProgressPriceIndexList;
	
	private int				m_SelectedDealerCount;
	/**
	 * Maps seek-bar position to dealer count, in the order TableManager gives them.
	 */
	private ArrayList<Integer>	m_SeekBarProgressDealerCountList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// onCreate runs before onStart, so the views that updateUI looks up already exist.
		setContentView(R.layout.choose_table_dialog);
	}
	
	public ChooseTableDialog(Activity ownerActivity) {
		super(ownerActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		// add animation style
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		// dim the layer behind the dialog
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		m_TableManager = TableManager.getInstance();
		
		UserManager userManager = UserManager.getInstance();
		User targetUser = userManager.getMyUser();
		// With no user, money counts as 0, so the recommended price is the one for 0 gold.
		if(targetUser == null) {
			m_UserName = "";
			m_UserGender = Enums.Gender.UNKNOWN;
			m_UserGameMoney = 0;
		} else {
			m_UserName = targetUser.getName();
			m_UserGender = targetUser.getGender();
			m_UserGameMoney = targetUser.getGameMoney();
		}
		
		m_SelectedPriceIndex = m_TableManager.getRecommendedPriceIndex(m_UserGameMoney);
		m_SeekBarProgressPriceIndexList = new ArrayList<Integer>();
		int numberOfPriceIndex = m_TableManager.getNumberOfPriceIndex();
		// Settings that come back null are skipped, so the list can be shorter than
		// numberOfPriceIndex and later entries move down one position.
		for(int i = 0; i < numberOfPriceIndex; ++ i) {
			TablePriceSetting thisTablePriceSetting = m_TableManager.getTablePriceSettingWithOrderIndex(i);
			if(thisTablePriceSetting != null) {
				m_SeekBarProgressPriceIndexList.add(Integer.valueOf(thisTablePriceSetting.getPriceIndex()));
			}
		}
		
		m_SelectedDealerCount = m_TableManager.getRecommendedDealerCount();
		m_SeekBarProgressDealerCountList = new ArrayList<Integer>();
		int numberOfDealerCount = m_TableManager.getNumberOfDealerCount();
		for(int i = 0; i < numberOfDealerCount; ++ i) {
			m_SeekBarProgressDealerCountList.add(Integer.valueOf(m_TableManager.getDealerCountWithOrderIndex(i)));
		}
		
		updateUI();
	}
	
	@Override
	protected void onStop() {
		
		// Nulling the lists makes both onProgressChanged handlers do nothing after the dialog
		// stops.
		m_TableManager = null;
		m_UserName = null;
		
		if(m_SeekBarProgressPriceIndexList != null) {
			m_SeekBarProgressPriceIndexList.clear();
			m_SeekBarProgressPriceIndexList = null;
		}
		
		if(m_SeekBarProgressDealerCountList != null) {
			m_SeekBarProgressDealerCountList.clear();
			m_SeekBarProgressDealerCountList = null;
		}
		
		super.onStop();
	}
	
	private void updateUI() {
		
		// set avatar first
		AvatarImageView avatarImageView = (AvatarImageView)this.findViewById(R.id.chooseTableAvatarImageView);
		avatarImageView.setGender(m_UserGender);
		
		// set user name
		TextView userNameTextView = (TextView)this.findViewById(R.id.chooseTableAvatarName);
		userNameTextView.setText(m_UserName);
		
		// set user game money
		TextView userGameMoneyTextView = (TextView)this.findViewById(R.id.chooseTableAvatarGameMoney);
		userGameMoneyTextView.setText(
				new StringBuilder(String.valueOf(m_UserGameMoney))
					.append(getContext().getResources().getString(R.string.coin))
					.toString());
		
		{
			// Linear search for the position of the selected price index. For example, list [3, 5,
			// 7] with 5 selected gives progress 1. If the value is absent, progress ends at the
			// list size, and SeekBar clamps it to the max.
			int progress = 0;
			for(int tablePriceIndex : m_SeekBarProgressPriceIndexList) {
				if(tablePriceIndex == m_SelectedPriceIndex) {
					break;
				}
				++ progress;
			}
			
			
			// set priceIndex seekbar
			SeekBar tablePriceIndexSeekBar = (SeekBar)this.findViewById(R.id.chooseTablePriceIndexSeekBar);
			// The listener is attached before setProgress, so a progress change made here also
			// updates m_SelectedPriceIndex through onProgressChanged.
			tablePriceIndexSeekBar.setOnSeekBarChangeListener(onTablePriceIndexSeekBarChangeListener);
			// Positions run from 0 to size - 1; three price settings give a range of 0..2.
			tablePriceIndexSeekBar.setMax(m_SeekBarProgressPriceIndexList.size() - 1);
			tablePriceIndexSeekBar.setProgress(progress);
		}
		
		{
			// Same position search as above, for the dealer count list.
			int progress = 0;
			for(int dealerCount : m_SeekBarProgressDealerCountList) {
				if(dealerCount == m_SelectedDealerCount) {
					break;
				}
				++ progress;
			}
			
			// set dealerCount seekbar
			SeekBar dealerCountSeekBar = (SeekBar)this.findViewById(R.id.chooseTableDealerCountSeekBar);
			dealerCountSeekBar.setOnSeekBarChangeListener(onTableDealerCountSeekBarChangeListener);
			dealerCountSeekBar.setMax(m_SeekBarProgressDealerCountList.size() - 1);
			dealerCountSeekBar.setProgress(progress);
		}
		
		// play now button
		android.widget.ImageButton playNowButton = (android.widget.ImageButton)this.findViewById(R.id.chooseTablePlayNowButton);
		playNowButton.setOnClickListener(onPlayNowButtonClickListener);
		
		// Called directly because setProgress does not fire onProgressChanged when the progress is
		// unchanged, for example when it stays at 0.
		updateTablePriceIndexTextView();
		updateDealerCountTextView();
	}
	
	private SeekBar.OnSeekBarChangeListener onTablePriceIndexSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			// Guards against events after onStop and against positions outside the list.
			if(seekBar != null && m_SeekBarProgressPriceIndexList != null) {
				if(progress >= 0 && progress < m_SeekBarProgressPriceIndexList.size()) {
					// Converts the position back to a price index through the list built in
					// onStart.
					m_SelectedPriceIndex = m_SeekBarProgressPriceIndexList.get(progress);
					updateTablePriceIndexTextView();
				}
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener onTableDealerCountSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			if(seekBar != null && m_SeekBarProgressDealerCountList != null) {
				if(progress >= 0 && progress < m_SeekBarProgressDealerCountList.size()) {
					// Stores the dealer count itself, not the position.
					m_SelectedDealerCount = m_SeekBarProgressDealerCountList.get(progress);
					updateDealerCountTextView();
				}
			}
		}
	};
	
	private View.OnClickListener onPlayNowButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// Mode is fixed to NEWBIE here; only price index and dealer count come from the user,
			// and the time limit is a constant.
			Enums.GameMode gameMode = Enums.GameMode.NEWBIE;
			
			// The event source is this anonymous listener, not the dialog. The dialog itself does
			// not close here.
			ViewEvent event = ViewEvent.createCreateTableEvent(
					this, gameMode, m_SelectedPriceIndex, m_SelectedDealerCount, Constants.DEFAULT_ACTION_TIME_LIMIT);
			EventHub eventHub = EventHub.getInstance();
			eventHub.dispatchEvent(event);
		}
	};
	
	private void updateTablePriceIndexTextView() {
		
		// Looked up by price index value, not by position. A null setting leaves the text as it
		// was.
		TablePriceSetting thisTablePriceSetting = m_TableManager.getTablePriceSetting(m_SelectedPriceIndex);
		if(thisTablePriceSetting != null) {
			
			TextView chooseTablePriceIndexTextView = (TextView)findViewById(R.id.chooseTablePriceIndexTextView);
			if(chooseTablePriceIndexTextView != null) {
				// prepare the resource strings
				Context parentContext = getContext();
				String strRoundUnit = parentContext.getResources().getString(R.string.choose_table_round_unit);
				String strFanUnit = parentContext.getResources().getString(R.string.choose_table_fan_unit);
				
				// set goldPerRound, goldPerFan and minimumRequirement
				chooseTablePriceIndexTextView.setText(
					new StringBuilder(String.valueOf(thisTablePriceSetting.getGoldPerRound()))
						.append(" / ")
						.append(strRoundUnit)
						.append(" ")
						.append(thisTablePriceSetting.getGoldPerFan())
						.append(" / ")
						.append(strFanUnit)
						.append("\n")
						.append(parentContext.getResources().getString(R.string.choose_table_minimum_requirement))
						.append(": ")
						.append(thisTablePriceSetting.getMinimumGoldNeeded())
						.toString());
			}
		}
	}
	
	private void updateDealerCountTextView() {
		
		TextView chooseTableDealerCountTextView = (TextView)findViewById(R.id.chooseTableDealerCountTextView);
		if(chooseTableDealerCountTextView != null) {
			// The string resource is chosen by name, so a count of 4 reads "round_limit_4".
			String strDealerCount = ResourcesRetriever.getString(getContext(), "round_limit_" + m_SelectedDealerCount);
			chooseTableDealerCountTextView.setText(strDealerCount);
		}
	}
}
