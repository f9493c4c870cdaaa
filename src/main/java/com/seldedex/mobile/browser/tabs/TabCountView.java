package com.seldedex.mobile.browser.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seldedex.mobile.browser.utl.R;

/**
 * Shows the open-tab count by inflating tab_count_view into this frame.
 */
public class TabCountView extends FrameLayout
{
	/**
	 * Textview showing the number of tabs.
	 */
	private TextView countText;

	public TabCountView(Context context)
	{
		super(context);
		this.initViews(context);
	}

	public TabCountView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.initViews(context);
	}

	public TabCountView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.initViews(context);
	}

	/**
	 * Initializes the view by inflating the layout into this {@link android.view.ViewGroup}.
	 *
	 * @param context  Application context.
	 */
	private void initViews(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this view as root attaches the layout, so the returned view is this frame
		// and the lookup searches it.
		View layout = inflater.inflate(R.layout.tab_count_view, this);
		this.countText = (TextView) layout.findViewById(R.id.tabNumber);
	}

	/**
	 * Sets the tab number to show.
	 *
	 * @param tabs  Tabs to be shown for the number of tabs.
	 */
	public void setTabNumber(int tabs)
	{
		// String.valueOf is used so the int is shown as text rather than read as a string resource
		// id.
		this.countText.setText(String.valueOf(tabs));
	}
}
