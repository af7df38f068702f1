package com.solvalor.barcelona.settings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.janrain.android.Jump;
import com.solvalor.barcelona.R;

/**
 * The account row: "Sign in" while no reader is signed in, else the reader's address, as it stands
 * when the row is bound. The tap listener goes on whichever cell the item is bound to.
 */
public class SignInSettingsItemViewModel extends SettingsItemViewModel
{
	private final String signedInFormat;
	private View boundView;
	private View.OnClickListener onClickListener;

	public SignInSettingsItemViewModel(final Context context)
	{
		// The title is the signed-out text. It is shown whenever no email is known.
		super(context.getResources().getString(R.string.settings_sign_in), Optional.of(Setting.JANRAIN_SIGN_IN), SettingsItemViewType.SIGN_IN_ROW);
		this.signedInFormat = context.getResources().getString(R.string.settings_signed_in_as);
	}

	/**
	 * Shows this item in the given cell (a recycled cell may have shown another item before).
	 */
	public void bindToView(final View view)
	{
		// Detaches the listener from the previously bound cell, so a recycled cell no longer acts
		// for this item.
		close();
		this.boundView = view;
		// The listener may still be null here. setOnClickListener applies it to the bound cell
		// later, so the two calls can come in either order.
		view.setOnClickListener(this.onClickListener);

		// Read once per bind: a sign-in or sign-out shows only after the row is bound again.
		final String email = Jump.getSignedInUserEmail();
		final TextView textView = (TextView) view.findViewById(R.id.cell_settings_row_text_view);
		// The signed-in format takes the email as its one argument.
		textView.setText(email == null ? getTitle() : String.format(this.signedInFormat, email));
	}

	public void setOnClickListener(final View.OnClickListener onClickListener)
	{
		this.onClickListener = onClickListener;
		if (this.boundView != null)
		{
			this.boundView.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Lets go of the cell, so a closed list keeps no views alive.
	 */
	@Override
	public void close()
	{
		if (this.boundView != null)
		{
			this.boundView.setOnClickListener(null);
			this.boundView = null;
		}
	}
}
