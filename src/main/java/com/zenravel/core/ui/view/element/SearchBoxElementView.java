/*
 * Input field that, when its description enables autocomplete, broadcasts the typed text to an
 * autocomplete list in the same app and listens for the string chosen there. Focus drives the
 * cycle: gaining focus registers the selection receiver, typing while focused broadcasts each
 * change, and losing focus or pressing Back broadcasts an empty string. A selection sets the text,
 * clears the list with an empty broadcast, and publishes a click event carrying this view. With
 * autocomplete disabled, no receiver is registered and nothing is broadcast.
 */
package com.zenravel.core.ui.view.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.elements.SearchBoxElementVo;
import com.zenravel.client.android.mobyk.view.element.ElementEvent;
import com.zenravel.core.ui.accessory.view.AutoCompleteListView;

import java.util.HashMap;
import java.util.Map;

public class SearchBoxElementView extends InputFieldElementView {

    /**
     * Non-null only between focusOn and focusOff; the null check in focusOn keeps it from being
     * registered twice.
     */
    BroadcastReceiver receiver;

    public SearchBoxElementView(Context context) {
        super(context);
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean containTag(String tag) {
        return "$ALL".equals(tag) || "$SEARCH_BOX".equals(tag) || getTags().contains(tag);
    }

    public SearchBoxElementView(IMobyActivity mobyApplicationContext, SearchBoxElementVo pSearchBoxElementVo) {
        super(mobyApplicationContext, pSearchBoxElementVo);
    }

    public SearchBoxElementVo getSearchBoxVo() {
        return (SearchBoxElementVo) this.elementVo;
    }


    /**
     * Registers a receiver for strings selected in the autocomplete list.
     */
    private void focusOn() {
        if ( receiver == null && getSearchBoxVo().getAutoCompleteIsEnabled() ) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    String search = intent.getStringExtra("STRING_SELECTED_EXTRA");
                    // The field has focus here, so setText makes the text watcher broadcast the
                    // chosen string, and the empty broadcast just after clears the list.
                    setText(search);
                    doBroadcast("");

                    final ElementEvent eventElement = new ElementEvent(EventTypeEnum.ON_CLICK.getValue(), SearchBoxElementView.this);
                    final Map<String, Object> paramEvent = new HashMap<>();
                    paramEvent.put("current_element", SearchBoxElementView.this);
                    // Published as a click with this view under "current_element", as if the user
                    // had submitted the search.
                    getEventHandler().publish(eventElement, paramEvent);

                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("mobydwarf.intent.action.SELECT_AUTOCOMPLETE_STRING");
            if (Build.VERSION.SDK_INT >= 33) {
                // 0x4 is Context.RECEIVER_NOT_EXPORTED
                getContext().registerReceiver(receiver, filter, 0x4);
            } else {
                getContext().registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * called when the focus is lost.
     * unregisters the receiver and clears the autocomplete search.
     */
    private void focusOff() {
        if ( getSearchBoxVo().getAutoCompleteIsEnabled() ) {
            if (receiver != null) {
                // Unregistered and nulled together, so the next focus gain registers a fresh
                // receiver.
                getContext().unregisterReceiver(receiver);
                receiver = null;
            }
            doBroadcast("");
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // clearFocus fires the focus listener, which calls focusOff and unregisters the receiver
        // before the view leaves the window.
        if (this.hasFocus()) {
            this.clearFocus();
        }
    }

    @Override
    public void drawElement() {
        super.drawElement();
        // Focus tracking and text broadcasting start only once drawElement has run.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusOn();
                } else {
                    focusOff();
                }
            }
        });


        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Text set while the field has no focus is not broadcast.
                if (hasFocus()) {
                    doBroadcast(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

    }

    protected void doBroadcast(String change) {
        if ( getSearchBoxVo().getAutoCompleteIsEnabled() ) {
            // setPackage limits delivery to this app, and the field id tells the list which field
            // changed.
            Intent intent = new Intent(AutoCompleteListView.CHANGE_STRING);
            intent.putExtra("FIELD_ID_EXTRA", getSearchBoxVo().getAutoComplete().getFieldId());
            intent.putExtra("STRING_CHANGE_ACTION", change);
            intent.setPackage(getContext().getPackageName());
            getContext().sendBroadcast(intent);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Handles the Back key release before the keyboard consumes it; the superclass still gets
        // the event afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (this.hasFocus()) {
                this.clearFocus();
            }
            doBroadcast("");
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
