/*
 * Builds one list row: main text, optional supporting text, an icon on the left or right, and an
 * optional arrow. The factory methods pack every option into the argument Bundle, and setUpView
 * reads them back when the view is built. A URL icon is fetched asynchronously through
 * ImageLoadTask. Otherwise a drawable resource id is used, and zero leaves an empty gap. Taps go
 * to the host activity's RowClickListener, captured in onAttach. A negative keyClickId turns the
 * row into a plain, non-clickable white row.
 */
package app.job.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activity.KeyboardHost;
import app.fleet.ServiceRegistry;
import app.image.BitmapCallback;
import app.job.image.ImageLoadTask;
import app.job.image.ImageLoader;
import app.util.FontLoader;
import app.core.RowClickListener;
import app.util.TaskRunner;
import app.core.SessionStore;
import androidx.core.content.ContextCompat;

import com.tourmalinelabs.TLFleet.R;

public class TextRowFragment extends BaseFragment {

    /**
     * Set in onAttach to the host when it implements RowClickListener, otherwise null; setUpView
     * wires a tap handler only if this is non-null at that point.
     */
    public RowClickListener callback = null;

    /**
     * Creates a text row with the default styling.
     */
    public static TextRowFragment newInstance(int keyClickId, String textMain, boolean hasArrow){
        // Defaults: regular weight, black text, drawable mode with no icon, no supporting text
        // with 0 as its unused color id, and the icon slot on the left.
        return TextRowFragment.newInstanceWithArgs(
                keyClickId, //passed back to the click callback; a negative id makes the row non clickable
                textMain,
                false,
                R.color.black,
                false, //iconUseUrl is whether to use an image loader or to just use an existing drawable id passed in as an argument
                "",
                0, //a zero iconDrawableId leaves the icon as an empty gap
                R.dimen.view_size_15_dip, //setting it to 15 dpi in case you do actually have an iconDrawableId and you need to set the height and/or width
                R.dimen.view_size_15_dip,
                "",
                0,
                hasArrow, //hasArrow is whether to display an arrow image on the right side of the TextRowFragment row
                true //iconDrawableLeft is whether the iconDrawableId image is on the left or right of the TextRowFragment row
        );
    }

    /**
     * Color and size parameters are resource ids, resolved only when the view is built, not raw
     * colors or pixel values. Nothing is checked here, so an invalid id fails later in setUpView.
     */
    public static TextRowFragment newInstanceWithArgs(
            int keyClickId,
            String textMain,
            boolean isBold,
            int textMainColor,
            boolean iconUseUrl,
            String iconUrl,
            int iconDrawableId,
            int imageHeightId,
            int imageWidthId,
            String textSupport,
            int textSupportColor,
            boolean hasArrow,
            boolean iconDrawableLeft
    ) {
        final TextRowFragment fragment = new TextRowFragment();
        final Bundle args = new Bundle();

        args.putInt("keyClickId", keyClickId);
        args.putString("textMain", textMain);
        // The bold flag is stored under "showInBold" and the main color under "textMainColorId";
        // setUpView must read these exact keys.
        args.putBoolean("showInBold", isBold);
        args.putInt("textMainColorId", textMainColor);
        args.putInt("iconDrawableId", iconDrawableId);
        args.putBoolean("iconDrawableLeft", iconDrawableLeft);
        //optional assets
        args.putInt("imageHeightId", imageHeightId);
        args.putInt("imageWidthId", imageWidthId);
        args.putString("textSupport", textSupport);
        args.putInt("textSupportColorId", textSupportColor);
        args.putBoolean("hasArrow", hasArrow);
        args.putBoolean("iconUseUrl", iconUseUrl);
        args.putString("iconUrl", iconUrl);
        // Keeping the options as arguments rather than fields lets the framework restore them if
        // it recreates the fragment.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void setUpView(ServiceRegistry services, final View v) {
        final Typeface mediumFont = FontLoader.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        final Typeface boldFont = FontLoader.getTypeface(getActivity(), "fonts/Lato-Bold.ttf");

        // getArguments() must be non-null, so the fragment has to be created through one of the
        // factories above.
        final String textMain = getArguments().getString("textMain");
        final int textMainColorId = getArguments().getInt("textMainColorId");
        final boolean iconUseUrl = getArguments().getBoolean("iconUseUrl");
        final boolean isBold= getArguments().getBoolean("showInBold");
        final String iconUrl = getArguments().getString("iconUrl");
        final int iconDrawableId = getArguments().getInt("iconDrawableId");
        final int imageHeightId = getArguments().getInt("imageHeightId");
        final int imageWidthId = getArguments().getInt("imageWidthId");
        final boolean iconDrawableLeft = getArguments().getBoolean("iconDrawableLeft");
        final String textSupport = getArguments().getString("textSupport");
        final int textSupportColorId = getArguments().getInt("textSupportColorId");
        final boolean hasArrow = getArguments().getBoolean("hasArrow");

        // The unused side is handled differently: the right image becomes GONE and frees its
        // space, while the left becomes INVISIBLE and keeps its width, so the text stays in the
        // same place.
        final ImageView imageTarget;
        final ImageView imageLeft = (ImageView) v.findViewById(R.id.text_row_image);
        final ImageView imageRight = (ImageView) v.findViewById(R.id.text_row_image_right);
        if (iconDrawableLeft) {
            imageLeft.setVisibility(View.VISIBLE);
            imageRight.setVisibility(View.GONE);
            imageTarget = imageLeft;
        } else {
            imageLeft.setVisibility(View.INVISIBLE);
            imageRight.setVisibility(View.VISIBLE);
            imageTarget = imageRight;
        }
        // In URL mode the size is applied only after a successful load; onError does nothing, so a
        // failed load leaves the target image as it was.
        if (iconUseUrl) {
            BitmapCallback callback = new BitmapCallback() {
                @Override
                public void onError(String error_msg) {

                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    imageTarget.setVisibility(View.VISIBLE);
                    imageTarget.setImageBitmap(bitmap);
                    // getDimension returns pixels as a float, which the cast truncates; for
                    // example, 15dp at density 2.0 gives 30.0, which becomes 30.
                    imageTarget.getLayoutParams().height = (int) getResources().getDimension(imageHeightId);
                    imageTarget.getLayoutParams().width = (int) getResources().getDimension(imageWidthId);
                    imageTarget.requestLayout();
                }
            };

            //create image loader
            final ImageLoader imageLoader = new ImageLoader(SessionStore.getInstance(getActivity()), callback, (KeyboardHost)getActivity());

            //set image
            if(getActivity() != null) {
                // The load starts only when an activity is attached; the bitmap arrives later
                // through the callback above.
                TaskRunner.execute(new ImageLoadTask(
                        imageLoader,
                        iconUrl
                ));
            }
        } else {
            //if no drawable passed in, icon is used as a gap
            if (iconDrawableId == 0) {
                // INVISIBLE rather than GONE keeps the icon's space, so rows with and without
                // icons stay aligned.
                imageTarget.setVisibility(View.INVISIBLE);
            } else {
                imageTarget.setImageDrawable(ContextCompat.getDrawable(requireContext(), iconDrawableId));
                imageTarget.getLayoutParams().height = (int) getResources().getDimension(imageHeightId);
                imageTarget.getLayoutParams().width = (int) getResources().getDimension(imageWidthId);
                imageTarget.requestLayout();
            }
        }

        final TextView textRes = (TextView) v.findViewById(R.id.text_row_text_main);
        if (isBold) {
            textRes.setTypeface(boldFont);
        } else {
            textRes.setTypeface(mediumFont);
        }
        textRes.setText(textMain);
        // textMainColorId must name a color resource; ContextCompat.getColor resolves it, and a
        // raw color value would fail the resource lookup.
        textRes.setTextColor(ContextCompat.getColor(requireContext(), textMainColorId));

        final TextView textSupportView = (TextView) v.findViewById(R.id.text_row_text_support);
        // Null or empty supporting text hides the view, so the factory default of "" never
        // resolves its color id of 0.
        if (textSupport == null || textSupport.equals("")) {
            textSupportView.setVisibility(View.INVISIBLE);
        } else {
            textSupportView.setTypeface(mediumFont);
            textSupportView.setText(textSupport);
            textSupportView.setTextColor(ContextCompat.getColor(requireContext(), textSupportColorId));
        }

        final ImageView arrowImage = (ImageView) v.findViewById(R.id.text_row_arrow);
        // The arrow is only ever hidden here; when hasArrow is true it keeps whatever visibility
        // the layout gives it.
        if (!hasArrow) {
            arrowImage.setVisibility(View.INVISIBLE);
        }

        final int keyClickId = getArguments().getInt("keyClickId");
        // A negative id disables taps on the inner row layout and paints it white. Zero and
        // positive ids are valid and are passed back unchanged.
        if (keyClickId < 0){
            final RelativeLayout textRow = (RelativeLayout) v.findViewById(R.id.text_row);
            textRow.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white));
            textRow.setClickable(false);
        } else if (callback != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onMenuItemSelected(keyClickId);
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context activity){
        super.onAttach(activity);

        try {
            // A host that does not implement RowClickListener is tolerated: the row still shows,
            // but taps do nothing.
            callback = (RowClickListener) activity;
        } catch (final ClassCastException e) {
            callback = null;
        }
    }

    @Override
    public int getLayoutId() {
        // This layout must contain every view id that setUpView looks up.
        return R.layout.fragment_text_row;
    }
}
