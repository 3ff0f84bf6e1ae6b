/*
 * Exposes one drawn element view to plugin code by reading it again on every call: content comes
 * from the view's getContent, identity from its element VO, and frame and visibility from the view
 * cast to an Android View, so the wrapped object must be a View.
 */
package com.zenravel.client.android.mobyk.facade.accessor;

import android.view.View;

import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.plugin.context.accessor.IElementContentAccessor;
import com.zenravel.plugin.context.accessor.IRectContentAccessor;

import java.util.List;

/**
 * Wraps one drawn element view: its value and label, its VO's uid and type ref, its frame and
 * tags.
 */
public class ElementAccessorFacade implements IElementContentAccessor {

	private final ElementViewInterface elementView;

	public ElementAccessorFacade(ElementViewInterface elementView) {
		this.elementView = elementView;
	}

	@Override
	public Object getData() {
		return elementView;
	}

	@Override
	public Object getValue() {
		return elementView.getContent(ElementContentTypeEnum.VALUE);
	}

	@Override
	public String getLabel() {
		Object label = elementView.getContent(ElementContentTypeEnum.LABEL);
		return label != null ? label.toString() : null;
	}

	@Override
	public String getUid() {
		return elementView.getElementVo().getUid();
	}

	@Override
	public String getType() {
		return elementView.getElementVo().getType().getRef();
	}

	/**
	 * Builds a fresh rect accessor on every call, which reads the view as it is at that moment.
	 */
	@Override
	public IRectContentAccessor getRect() {
		return new RectViewAccessorFacade((View) elementView);
	}

	@Override
	public List<String> getTags() {
		return elementView.getTags();
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both give false.
	 */
	@Override
	public Boolean isVisible() {
		return ((View) elementView).getVisibility() == View.VISIBLE;
	}
}
