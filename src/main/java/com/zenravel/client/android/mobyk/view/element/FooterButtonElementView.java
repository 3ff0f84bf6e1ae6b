/*
 * Footer navigation button that adds a selected look on top of ButtonElementView. It extends the
 * background state list with a selected entry built from the footer VO. Each setSelected call
 * retints the icon and switches the title font between the SELECTED and NORMAL styles.
 */
package com.zenravel.client.android.mobyk.view.element;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.fix.FixLayerDrawableCustomShape;
import com.zenravel.client.android.mobyk.object.elements.ButtonElementVo;
import com.zenravel.client.android.mobyk.object.elements.FontVo;
import com.zenravel.client.android.mobyk.object.elements.FooterNavElementVo;
import com.zenravel.client.android.mobyk.utils.ElementUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;

public class FooterButtonElementView extends ButtonElementView {

	public FooterButtonElementView(final Context context) {
		super(context);
		// not to use
		throw new UnsupportedOperationException();
	}

	public FooterButtonElementView(IMobyActivity mobyContext, FooterNavElementVo elementVo) {
		super(mobyContext, elementVo);
	}

	protected FooterNavElementVo getFooterNavElementVo() {
		return (FooterNavElementVo) this.elementVo;
	}
	
	/**
	 * The selected entry is added after the pressed and normal entries, so it applies only when
	 * the button is selected and not pressed. It uses the VO's selected background, sized like the
	 * others.
	 */
	@Override
	protected State getButtonStates(Drawable[] normalState, Drawable[] pressedStates) {
		State states = super.getButtonStates(normalState, pressedStates);
		states.addState(new int[] {android.R.attr.state_selected}, new FixLayerDrawableCustomShape(
				ElementUtils.getBackgroundSelectedDrawableArrayElement(this.getMobyContext(), this.getFooterNavElementVo(),
						SizeUtils.getOptimalWidth(this.getContext(), elementVo.getWidth()),
						SizeUtils.getOptimalWidth(this.getContext(), elementVo.getHeight())),
				elementVo.getBorderColor(),
				SizeUtils.getOptimalWidth(this.getContext(), elementVo.getBorderWidth()),
				1));
		return states;
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		FontVo font = null;
		if (this.getFooterNavElementVo().iconIsEnabled()) {
			// Same slot mapping as drawElement: align 1 is left, 3 is top, 2 is right, and the top
			// slot is used when there is no title.
			int iconPosition = 1;
			if (((ButtonElementVo) this.elementVo).titleIsEnabled()) {
				if (elementVo.getIconAlign() == 1) {
					iconPosition = 0;
				}
				if (elementVo.getIconAlign() == 3) {
					iconPosition = 1;
				}
				if (elementVo.getIconAlign() == 2) {
					iconPosition = 2;
				}
			} else {
				iconPosition = 1;
			}
			
			// When no tint colour is set for the new state, the filter stays null, which clears
			// any earlier tint.
			ColorFilter mSelectedColorFilter = null;
			if (selected) {
				if (this.getFooterNavElementVo().hasSelectedIconTintColor()) {
					mSelectedColorFilter = new PorterDuffColorFilter(this.getFooterNavElementVo().getIconSelectedTintColor(), PorterDuff.Mode.SRC_IN);
				}
			} else {
				if (this.getFooterNavElementVo().hasIconTintColor()) {
					mSelectedColorFilter = new PorterDuffColorFilter(this.getFooterNavElementVo().getIconTintColor(), PorterDuff.Mode.SRC_IN);
				}
			}
			// The slot is empty when no icon was drawn, so it is checked first.
			if (this.getCompoundDrawables()[iconPosition] != null) {
				this.getCompoundDrawables()[iconPosition].setColorFilter(mSelectedColorFilter);
			}
		}
		if (((ButtonElementVo) this.elementVo).titleIsEnabled()) {
			
			if (selected) {
				font = this.getElementVo().getFont(ElementContentTypeEnum.VALUE, ElementStateTypeEnum.SELECTED);
			} else {
				font = this.getElementVo().getFont(ElementContentTypeEnum.VALUE, ElementStateTypeEnum.NORMAL);
			}
			// setNormalFont applies whichever font was chosen; a null font leaves the text style
			// as it was.
			this.setNormalFont(font);
		}
	}

}
