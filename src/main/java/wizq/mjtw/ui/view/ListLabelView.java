/*
 * Row view showing a label and a value over a background. It inflates list_label_view into itself.
 * The label and background color can come from XML attributes. The setters only store values and
 * call postInvalidate. onDraw then applies the background and pushes the stored strings into the
 * child text views.
 */
package wizq.mjtw.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wizq.mjtw.R;

public class ListLabelView extends RelativeLayout {

	/**
	 * 0 means no color was set and selects the statistic_bar drawable, so a fully transparent 0
	 * color cannot be used.
	 */
	private int		m_BackgroundColor;
	private String	m_Label;
	/**
	 * Has no XML attribute; it starts empty and is set only through setValueText.
	 */
	private String	m_Value;
	
	public ListLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		constructor(context, attrs);
	}

	public ListLabelView(Context context) {
		super(context);
		
		constructor(context, null);
	}
	
	/**
	 * Shared by both constructors. attrs is null when created from code, leaving the defaults.
	 */
	private void constructor(Context context, AttributeSet attrs) {
		
		m_Label = "";
		m_Value = "";
		m_BackgroundColor = 0;
		
		if (attrs != null) {
			// The TypedArray must be recycled once read, as done after the loop.
			TypedArray customAttributeList = context.obtainStyledAttributes(attrs, R.styleable.wizqWidget);
			int numberOfCustomAttributes = customAttributeList.getIndexCount();
			for(int i = 0; i < numberOfCustomAttributes; ++ i) {
				int attr = customAttributeList.getIndex(i);
				switch (attr) {
				case R.styleable.wizqWidget_label:
					m_Label = customAttributeList.getString(attr);
					break;
				case R.styleable.wizqWidget_labelBackgroundColor:
					// Read as an int, so a color value given in XML maps directly to ARGB.
					m_BackgroundColor = customAttributeList.getInt(attr, 0);
					break;
				}
			}

			customAttributeList.recycle();
		}

		// A RelativeLayout skips onDraw by default; this makes onDraw run so the stored values
		// reach the children.
		setWillNotDraw(false);
		
		// Inflated with this view as parent, so the label and value TextViews become its children.
		LayoutInflater.from(getContext()).inflate(R.layout.list_label_view, this);
		
		postInvalidate();
	}
	
	@Override	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Background is chosen at draw time, so setLabelBackgroundColor(0) switches back to the
		// drawable.
		if (m_BackgroundColor != 0)
			setBackgroundColor(m_BackgroundColor);
		else
			setBackgroundResource(R.drawable.statistic_bar);

		
		TextView labelTextView = (TextView)findViewById(R.id.listLabelViewLabel);
		if(labelTextView != null) {
			labelTextView.setText(m_Label);
		}
		
		TextView valueTextView = (TextView)findViewById(R.id.listLabelViewValue);
		if(valueTextView != null) {
			valueTextView.setText(m_Value);
		}
	}
	
	/**
	 * Null is ignored and keeps the previous text; an empty string is accepted.
	 */
	public void setLabelText(String label) {
		if(label != null) {
			m_Label = label;
			postInvalidate();
		}
	}
	
	public void setValueText(String value) {
		if(value != null) {
			m_Value = value;
			postInvalidate();
		}
	}
	
	/**
	 * Unlike the text setters, any value is taken, including 0.
	 */
	public void setLabelBackgroundColor(int value) {
		m_BackgroundColor = value;
		postInvalidate();
	}
}
