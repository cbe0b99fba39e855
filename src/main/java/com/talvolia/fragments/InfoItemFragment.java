/*
 * A fragment that shows one info row: a title, a text, an optional accessory icon and an optional
 * bottom button, all taken from its arguments Bundle. create and createWithArguments store the
 * values, setUpView finds the views and then calls applyArguments to render them, and setContent
 * rewrites part of the bundle and renders again. Clicks on the row and on the button go to
 * ItemClickListener with their own click tags. The host activity is held weakly as a
 * NavigationListener when it implements that interface. The helper methods post visibility changes
 * and click tags to the main thread.
 */
package com.talvolia.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tourmalinelabs.TLFleet.R;

import java.util.Objects;

import java.lang.ref.WeakReference;

import common.ColorHelper;
import app.fleet.ServiceRegistry;

import ui.BaseFragment;
import ui.ClickTagRunnable;
import ui.InfoItemAccessory;
import ui.ItemClickListener;
import ui.NavigationListener;
import ui.VisibilityRunnable;

import textutil.TextHelper;

import app.util.FontLoader;

import androidx.core.content.ContextCompat;

public class InfoItemFragment extends BaseFragment {

    /**
     * The ordinal used when no accessory type is stored, which is the first InfoItemAccessory
     * constant.
     */
    public static final int DEFAULT_TYPE = 0;

    private static final String KEY_TITLE = "KeyTitle";
    private static final String KEY_TITLE_COLOR = "KeyTitleColor";
    private static final String KEY_TEXT = "KeyText";
    private static final String KEY_TEXT_COLOR = "KeyTextColor";
    private static final String KEY_BACKGROUND_COLOR = "KeyBackgroundColor";
    private static final String KEY_TYPE = "KeyType";
    private static final String KEY_CLICK_TAG = "KeyClickTag";
    private static final String KEY_TEXT_LINKIFY_MASK = "KeyTextLinkifyMask";
    private static final String KEY_BUTTON_TEXT = "KeyButtonText";
    private static final String KEY_BUTTON_CLICK_TAG = "KeyButtonClickTag";

    public TextView titleView;
    public ColorStateList titleColorList;
    public TextView contentView;
    public ColorStateList textColorList;
    public Button bottomButton;
    public ImageView disclosureImage;
    public ProgressBar loadingIndicator;

    /**
     * Starts as an empty reference rather than null, so callers can call get() without a null
     * check on the field.
     */
    public WeakReference<NavigationListener> listener = new WeakReference<>(null);

    public LinearLayout cellLayout;

    /**
     * Uses dark gray title and text on white, no linkify, and an empty button text with a null
     * button tag, so the bottom button stays hidden.
     */
    public static InfoItemFragment create(CharSequence title, CharSequence text, String clickTag, InfoItemAccessory type) {
        return createWithArguments(title, text,  clickTag, type, R.color.dark_gray, R.color.dark_gray, R.color.white, "", null, 0);
    }

    /**
     * Colors are color resource IDs, not ARGB values; they are resolved when applied. The
     * accessory is stored by ordinal, so reordering InfoItemAccessory constants changes how saved
     * arguments are read.
     */
    public static InfoItemFragment createWithArguments(CharSequence title, CharSequence text, String clickTag, InfoItemAccessory type, int titleColor, int textColor, int backgroundColor, String buttonText, String buttonClickTag, int textLinkifyMask) {
        Bundle args = new Bundle();
        args.putCharSequence(KEY_TITLE, title);
        args.putInt(KEY_TITLE_COLOR, titleColor);
        args.putCharSequence(KEY_TEXT, text);
        args.putInt(KEY_TEXT_COLOR, textColor);
        args.putInt(KEY_BACKGROUND_COLOR, backgroundColor);
        args.putInt(KEY_TYPE, type.ordinal());
        args.putString(KEY_CLICK_TAG, clickTag);
        args.putString(KEY_BUTTON_TEXT, buttonText);
        args.putString(KEY_BUTTON_CLICK_TAG, buttonClickTag);
        args.putInt(KEY_TEXT_LINKIFY_MASK, textLinkifyMask);

        InfoItemFragment fragment = new InfoItemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posting to the main looper lets this be called from a background thread, but the change runs
     * later, not before the call returns.
     */
    public final void hideOnMainThread() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new VisibilityRunnable(this, 0));
    }

    public final void showOnMainThread() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new VisibilityRunnable(this, 1));
    }

    /**
     * Like the visibility helpers, the click tag is handled on the main thread after this method
     * returns.
     */
    public final void postClickTagOnMainThread(String clickTag) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new ClickTagRunnable(this, clickTag, 0));
    }

    @Override
    public final void setUpView(ServiceRegistry services, View view) {
        titleView = view.findViewById(R.id.title_text_view);
        contentView = view.findViewById(R.id.text_text_view);
        bottomButton = view.findViewById(R.id.bottom_button);
        disclosureImage = view.findViewById(R.id.disclosure_image_view);
        loadingIndicator = view.findViewById(R.id.av_loading_indicator);
        cellLayout = view.findViewById(R.id.cell_linear_layout);

        applyArguments();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_info_item_text;
    }

    @Override
    public final void onAttach(Context context) {
        // The cast fails when the host does not implement NavigationListener, and then the field
        // keeps its previous value, which is an empty reference.
        super.onAttach(context);
        try {
            listener = new WeakReference<>((NavigationListener) context);
        } catch (ClassCastException ex) {
            // The host activity does not have to implement NavigationListener.
            Objects.toString(getActivity());
        }
    }

    @Override
    public final void onDetach() {
        // Dropping the reference stops callbacks from reaching an activity the fragment has left.
        listener = new WeakReference<>(null);
        super.onDetach();
    }

    /**
     * Overwrites only the title, text, colors, type and click tag. The background, button and
     * linkify settings keep their earlier values. It renders at once, so it must not be called
     * before setUpView, since applyArguments would hit null views.
     */
    public final void setContent(String title, String content, String clickTag, InfoItemAccessory type, int titleColor, int textColor) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }

        args.putCharSequence(KEY_TITLE, title);
        args.putInt(KEY_TITLE_COLOR, titleColor);
        args.putCharSequence(KEY_TEXT, content);
        args.putInt(KEY_TEXT_COLOR, textColor);
        args.putInt(KEY_TYPE, type.ordinal());
        args.putString(KEY_CLICK_TAG, clickTag);

        applyArguments();
    }

    /**
     * Returns early only when there is no bundle. Any missing key falls back to a default, and the
     * same defaults as create are used for colors.
     */
    public final void applyArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        String clickTag = args.getString(KEY_CLICK_TAG);
        CharSequence title = args.getCharSequence(KEY_TITLE, "");
        int titleColor = args.getInt(KEY_TITLE_COLOR, R.color.dark_gray);
        CharSequence content = args.getCharSequence(KEY_TEXT, "");
        int textColor = args.getInt(KEY_TEXT_COLOR, R.color.dark_gray);
        int backgroundColor = args.getInt(KEY_BACKGROUND_COLOR, R.color.white);
        // The stored ordinal indexes InfoItemAccessory directly; an ordinal out of range throws
        // ArrayIndexOutOfBoundsException.
        InfoItemAccessory type = InfoItemAccessory.values()[args.getInt(KEY_TYPE, DEFAULT_TYPE)];
        String buttonText = args.getString(KEY_BUTTON_TEXT, "");
        String buttonClickTag = args.getString(KEY_BUTTON_CLICK_TAG);
        int textLinkifyMask = args.getInt(KEY_TEXT_LINKIFY_MASK, 0);

        Typeface light = FontLoader.load(getActivity(), "fonts/Lato-Regular.ttf");
        Typeface bold = FontLoader.load(getActivity(), "fonts/Lato-Bold.ttf");

        // Colors are stored as resource ids and resolved here. requireContext throws if the
        // fragment is not attached.
        cellLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), backgroundColor));

        titleView.setTypeface(light);
        titleView.setText(title);
        // Pressed state uses a derived color, the default state the plain one.
        titleColorList = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[0] },
                new int[] { ColorHelper.contrast(ContextCompat.getColor(requireContext(), titleColor)), ContextCompat.getColor(requireContext(), titleColor) });
        titleView.setTextColor(titleColorList);
        // An empty title hides the title view, so the text alone fills the row.
        if (title.length() == 0) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }

        contentView.setTypeface(bold);
        contentView.setText(content);
        textColorList = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[0] },
                new int[] { ColorHelper.contrast(ContextCompat.getColor(requireContext(), textColor)), ContextCompat.getColor(requireContext(), textColor) });
        contentView.setTextColor(textColorList);
        // A mask of 0 or less turns linking off. Only a mask of exactly PHONE_NUMBERS uses the
        // phone pattern with the tel: scheme and Linkify's phone filters. Any other mask goes
        // through autoLink, even one that combines phone numbers with web URLs.
        if (textLinkifyMask > 0) {
            if (textLinkifyMask == Linkify.PHONE_NUMBERS) {
                Linkify.addLinks(contentView, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
            } else {
                contentView.setLinksClickable(true);
                contentView.setAutoLinkMask(textLinkifyMask);
                // The mask applies when text is set, so the text is set again
                contentView.setText(content);
            }
        }
        loadingIndicator.setVisibility(View.GONE);

        // The row and the bottom button share ItemClickListener but pass their own tags and a
        // different last argument, 0 for the row and 1 for the button.
        cellLayout.setOnClickListener(new ItemClickListener(this, clickTag, 0));

        // The text and the title's place as the layout has them; button mode changes both.
        contentView.setVisibility(View.VISIBLE);
        titleView.setGravity(Gravity.TOP | Gravity.START);
        // The setClickable calls must come after setOnClickListener above, because Android's
        // setOnClickListener makes a view clickable. _none_ depends on this order to turn clicks
        // off again.
        switch (type) {
            case _none_:
                disclosureImage.setVisibility(View.INVISIBLE);
                cellLayout.setClickable(false);
                break;
            case _clickable_:
                disclosureImage.setVisibility(View.INVISIBLE);
                cellLayout.setClickable(true);
                break;
            // Button mode hides the text and centers the title, which is why getContentView
            // returns the title view for this type.
            case _button_:
                disclosureImage.setVisibility(View.INVISIBLE);
                contentView.setVisibility(View.GONE);
                titleView.setGravity(Gravity.CENTER_HORIZONTAL);
                cellLayout.setClickable(true);
                break;
            case _arrow_: {
                Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.disclosure);
                disclosureImage.setImageDrawable(drawable);
                disclosureImage.setVisibility(View.VISIBLE);
                cellLayout.setClickable(true);
                break;
            }
            // Shows the same disclosure drawable as _arrow_.
            case _pen_: {
                Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.disclosure);
                disclosureImage.setImageDrawable(drawable);
                disclosureImage.setVisibility(View.VISIBLE);
                cellLayout.setClickable(true);
                break;
            }
        }

        // The button is shown only when both its text and its click tag are given. With the
        // defaults from create, "" and null, it stays hidden.
        if (buttonText.isEmpty() || TextHelper.isBlank(buttonClickTag)) {
            bottomButton.setVisibility(View.GONE);
        } else {
            getCallbacks().styleButton(bottomButton, false);
            bottomButton.setText(buttonText);
            bottomButton.setGravity(Gravity.CENTER);
            // Pads the sides and bottom with the 10dip margin and leaves no top padding.
            int padding = (int) requireContext().getResources().getDimension(R.dimen.margin_10_dip);
            bottomButton.setPadding(padding, 0, padding, padding);
            bottomButton.setOnClickListener(new ItemClickListener(this, buttonClickTag, 1));
            bottomButton.setVisibility(View.VISIBLE);
        }
    }

    public final TextView getContentView() {
        // Reads the type from the arguments again, so this throws if the fragment has no
        // arguments.
        InfoItemAccessory type = InfoItemAccessory.values()[getArguments().getInt(KEY_TYPE, DEFAULT_TYPE)];
        if (type == InfoItemAccessory._button_) {
            return titleView;
        }
        return contentView;
    }

    /**
     * Returns "" before setUpView has found the text view.
     */
    public final String getContentText() {
        if (contentView != null) {
            return contentView.getText().toString();
        } else {
            return "";
        }
    }
}
