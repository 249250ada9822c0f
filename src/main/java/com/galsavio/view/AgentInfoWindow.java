/*
 * A bare View subclass that only keeps a LayoutInflater made from its context.
 */
package com.galsavio.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class AgentInfoWindow extends View{
	private LayoutInflater layoutInflater;
	public AgentInfoWindow(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
	}
}
