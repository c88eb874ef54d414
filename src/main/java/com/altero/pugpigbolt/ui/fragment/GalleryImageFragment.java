package com.altero.pugpigbolt.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentGalleryImageBinding;
import com.altero.pugpigbolt.ui.actions.ImageGalleryActions;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.IRunnableWith2;

import okhttp3.Response;

public class GalleryImageFragment extends Fragment
// ====================================
{
    /**
     * Argument keys read in onCreateView; a key that is absent from the arguments gives a null
     * string.
     */
    public static final String URL = "URL";
    public static final String CAPTION = "CAPTION";
    public static final String COPYRIGHTMESSAGE = "COPYRIGHTMESSAGE";

    /**
     * Set in onCreateView and used later by showImage, so showImage relies on the view having been
     * created first.
     */
    private FragmentGalleryImageBinding binding = null;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    // ----------------------------------
    {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_gallery_image, container, false);
        binding.setTheme(App.getTheme());

        // Get the url, caption and copyright information from the args
        Bundle args = getArguments();
        // With no arguments the URL stays null, so startFetchImage fetches nothing and the
        // progress indicator keeps showing.
        url = (args != null) ? args.getString(URL) : null;
        String caption = (args != null) ? args.getString(CAPTION) : "";
        String copyrightMessage = (args != null) ? args.getString(COPYRIGHTMESSAGE) : "";

        // Show the caption and copyright text before the image has loaded
        binding.galleryCaption.setText(caption);
        binding.galleryCopyright.setText(copyrightMessage);

        // Start downloading the image and show it when it comes in
        startFetchImage();

        return binding.getRoot();
    }

    void startFetchImage()
    // ----------------------------------
    {
        // Fetch a bitmap from the URL we picked up from the args

        if (!TextUtils.isEmpty(url)) {
            // Runs only for a non-empty URL. The error argument is not read; only a non-null
            // response is acted on.
            App.getDownloader().download(url, new IRunnableWith2<Response, Exception> () {
                @Override
                public void run(Response response, Exception error)
                // ------------------------------------------------
                {
                    if (response != null)
                    {
                        if (response.isSuccessful() && response.body() != null)
                        {
                            // Decodes the body stream straight into a bitmap; data that does not
                            // decode gives null and leaves the screen as it is.
                            final Bitmap bmp = BitmapFactory.decodeStream(response.body().byteStream());
                            if (bmp != null)
                            {
                                // The fragment may be detached by the time the download finishes;
                                // getActivity then returns null and the bitmap is dropped.
                                FragmentActivity activity = getActivity();
                                if (activity != null)
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run()
                                        { showImage(bmp); }
                                    });
                            }

                        }
                        // Runs whether or not the request succeeded, and only after the body
                        // stream has been read.
                        response.close();
                    }
                }
            });
        }
    }

    /**
     * Changes views, so it must run on the main thread; startFetchImage reaches it through
     * runOnUiThread.
     */
    void showImage(Bitmap bmp)
    // ----------------------------------
    {
        // Once the image has been loaded, show it on the screen and hide the progress indicator

        binding.galleryProgress.setVisibility(View.GONE);
        ((ViewGroup) binding.galleryProgress.getParent()).removeView(binding.galleryProgress);

        binding.galleryCaption.setVisibility(View.VISIBLE);
        binding.galleryCopyright.setVisibility(View.VISIBLE);
        binding.galleryCopyright.setPivotX(binding.galleryCopyright.getWidth());
        binding.galleryCopyright.setPivotY(binding.galleryCopyright.getHeight());

        binding.galleryImage.setVisibility(View.VISIBLE);
        binding.galleryImage.setImageBitmap(bmp);
        // Zooming in passes true, which turns off scrolling in the host so gestures go to the
        // image; zooming back out turns it on again.
        binding.galleryImage.setOnZoomChanged(new IRunnableWith<Boolean>() {
            @Override
            public void run(Boolean zoomed)
            {
                // Stop/restart scrolling in the activity that's hosting this fragment while the image is zoomed

                FragmentActivity activity = getActivity();
                // A null activity or one that is not an ImageGalleryActions fails this check, so
                // the zoom change is simply ignored.
                if (activity instanceof ImageGalleryActions)
                    ((ImageGalleryActions)activity).setScrollingEnabled(!zoomed);
            }
        });

        // Dismissing the image closes the whole host activity, not just this page.
        binding.galleryImage.setOnDismiss(new Runnable() {
            @Override
            public void run() {
                // Closes the activity that is hosting our full screen gallery fragment
                if (getActivity() != null)
                    getActivity().finish();
            }
        });

    }

}
