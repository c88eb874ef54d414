/*
 * Shows a swipeable full-screen gallery of images and can wire up article images in a WebView to
 * open it. enableImageViewingForWebView injects script that turns a tapped figure, and any figures
 * in the same image group, into a JSON description and hands it to the page's bridge object. start
 * launches this activity only when that JSON holds a non-empty "images" array, passing the JSON
 * and an optional serialised Story as extras. onCreate runs setupWhenAppIsReady at once if the app
 * is ready, or else waits for the AppIsReady broadcast. setupWhenAppIsReady builds the pager from
 * the parsed images, opens the initial image and records an analytics screen for each page shown.
 */
package com.altero.pugpigbolt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.ViewPager;

import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigaudio.domain.PugpigAudioPlayer;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.databinding.ActivityImageGalleryBinding;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.actions.ImageGalleryActions;
import com.altero.pugpigbolt.ui.adapter.ImageGalleryAdapter;
import com.altero.pugpigbolt.ui.adapter.ImageGalleryAdapter.GalleryImage;
import com.altero.pugpigbolt.ui.util.GooglePlayServicesUpdateBaseActivity;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageGalleryActivity extends GooglePlayServicesUpdateBaseActivity implements ImageGalleryActions
{
    /**
     * Intent extra keys shared by start, which writes them, and setupWhenAppIsReady, which reads
     * them.
     */
    private static final String BUNDLE_PARAM_JSON = "IMAGE_GALLERY_JSON";
    private static final String BUNDLE_PARAM_STORY = "IMAGE_GALLERY_STORY_JSON";

    private ActivityImageGalleryBinding binding = null;
    /**
     * Rebuilt from the intent extras and passed along with every analytics screen event.
     */
    private Story story = null;
    /**
     * Set only when the app was not ready at onCreate; onDestroy unregisters it.
     */
    private AppBroadcastReceiver localBroadcastReceiver;

    /**
     * Does nothing when the JSON has no "images" array or it is empty, so the gallery is never
     * opened with zero images this way.
     */
    public static void start(final Activity parent, final String imageJson, Story story)
    {
        JSONObject info = JSONUtils.parse(imageJson);
        JSONArray images = info.optJSONArray("images");
        if (images != null && images.length() != 0)
        {
            final Intent intent = new Intent(parent, ImageGalleryActivity.class);
            intent.putExtra(BUNDLE_PARAM_JSON, imageJson);
            if (story!=null) {
                // The story travels as its string form and is rebuilt with new Story(json) in
                // setupWhenAppIsReady.
                intent.putExtra(BUNDLE_PARAM_STORY, story.toString()); // package up the story too, if we have one
            }
            parent.startActivity(intent);
        }
    }

    /**
     * The script scans the document once when it is evaluated, so it must run after the page's
     * figures exist; figures added later get no listeners.
     */
    public static void enableImageViewingForWebView(final WebView webView)
    {
        webView.evaluateJavascript(
                "(function() {\n" +
                        "  function openImage(figId) {\n" +
                        "    var clickedFigure = document.getElementById(figId);\n" +
                        "    if (clickedFigure) {\n" +
                        "      var figInfo = '{ \"images\" : [ ';\n" +
                        "      var figures = [clickedFigure];\n" +
                        "      var groupId = clickedFigure.getAttribute('data-image-group');\n" +
                        "      if (groupId != null && groupId.length != 0) {\n" +
                        "        figures = document.querySelectorAll('figure[data-image-group=\\'' + groupId + '\\']');\n" +
                        "      }\n" +
                        "      var startingImage = 0;\n" +
                        "      for (var i = 0; i < figures.length; i++) {\n" +
                        "        var f = figures[i];\n" +
                        "        if (i != 0) {\n" +
                        "          figInfo += ',';\n" +
                        "        }\n" +
                        "        figInfo += '{ ';\n" +
                        "        if (figId === f.id) {\n" +
                        "          startingImage = i;\n" +
                        "        }\n" +
                        "        figInfo += '\"imageId\" : ' + JSON.stringify(f.id ? f.id : '') + ', ';\n" +
                        "        var ie = f.getElementsByTagName('img');\n" +
                        "        figInfo += '\"src\" : ' + JSON.stringify(ie.length ? ie[0].src : '') + ', '\n" +
                        "        var ce = f.getElementsByTagName('figcaption');\n" +
                        "        figInfo += '\"caption\" : ' + JSON.stringify(ce.length ? ce[0].textContent : '') + ', '\n" +
                        "        var re = f.getElementsByClassName('copyright');\n" +
                        "        figInfo += '\"copyright\" : ' + JSON.stringify(re.length ? re[0].textContent : '')\n" +
                        "        figInfo += '} ';\n" +
                        "      }\n" +
                        "      figInfo += '],';\n" +
                        "      figInfo += '\"initialImage\" : ' + startingImage.toString() + ' }';\n" +
                        "      pugpigBridgeService.openImageGallery(figInfo);\n" +
                        "    }\n" +
                        "  }\n" +
                        "  var figs = document.querySelectorAll('figure');\n" +
                        "  for (var i = 0; i < figs.length; i++) {\n" +
                        "    var fig = figs[i];\n" +
                        "    var figImages = fig.getElementsByTagName('img');\n" +
                        "    if (figImages.length) {\n" +
                        "      var figId = fig.id;\n" +
                        "      if (figId == '') {\n" +
                        "        figId = 'pugpigFigure' + i;\n" +
                        "        fig.setAttribute('id', figId);\n" +
                        "      }\n" +
                        "      if (fig.getAttribute('data-image-nozoom') == null) {\n" +
                        "        fig.addEventListener('gesturechange', function(e) {\n" +
                        "          e.preventDefault();\n" +
                        "          if (e.scale > 1.2) openImage(this.id);\n" +
                        "        }, true);\n" +
                        "        fig.addEventListener('click', function(e) {\n" +
                        "          e.preventDefault();\n" +
                        "          openImage(this.id)\n" +
                        "        }, true);\n" +
                        "      }\n" +
                        "    }\n" +
                        "  }\n" +
                        "}())",
                null);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_image_gallery);
        binding.setTheme(App.getTheme());
        clearFragments();

        if (App.isReady())
        {
            setupWhenAppIsReady(savedInstanceState);
        }
        else
        {
            HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> broadcastActions = new HashMap<>();
            broadcastActions.put(AppBroadcastReceiver.Action.AppIsReady, new IRunnableWith<Bundle>()
            {
                @Override
                public void run(Bundle value)
                {
                    setupWhenAppIsReady(savedInstanceState);
                }
            });
            // The callback reruns setup with the same saved state once the AppIsReady broadcast
            // arrives.
            localBroadcastReceiver = AppBroadcastReceiver.register(this, broadcastActions);
        }
        // The mini audio player is set up whether or not the app is ready yet.
        PugpigAudioPlayer.populateViewWithMiniPlayer(R.id.mini_audio_player, getSupportFragmentManager());
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if a receiver was registered, and clears the field afterwards.
        if (localBroadcastReceiver != null) {
            localBroadcastReceiver.unregister();
            localBroadcastReceiver = null;
        }
        super.onDestroy();
    }

    private void setupWhenAppIsReady(final Bundle savedInstanceState)
    {
        List<GalleryImage> images = new ArrayList<>();

        // -1 marks that no initial image was read; it becomes 0 below when there are no extras or
        // no JSON.
        int selectedImage = -1;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String storyJson=extras.getString(BUNDLE_PARAM_STORY);
            // Reset first so a missing story extra leaves no earlier story attached to analytics.
            story=null;
            if (storyJson!=null) {
                story=new Story(storyJson);
            }
            String imageJson = extras.getString(BUNDLE_PARAM_JSON);
            if (imageJson != null) {
                JSONObject info = JSONUtils.parse(imageJson);
                JSONArray imgs = info.optJSONArray("images");
                if (imgs != null) {
                    for(int i = 0; i < imgs.length(); i++) {
                        // Each entry is cast to JSONObject; optString returns an empty string for
                        // a missing key, and imageId is not read here.
                        JSONObject img = (JSONObject)imgs.opt(i);
                        images.add(new GalleryImage(img.optString("src"), img.optString("caption"), img.optString("copyright")));
                    }
                }
                // A missing "initialImage" falls back to the first image.
                selectedImage = info.optInt("initialImage", 0);
            }
        }

        binding.imagepager.setAdapter(new ImageGalleryAdapter(getSupportFragmentManager(), images));
        if (selectedImage == -1)
        {
            selectedImage = 0;
        }
        // The page is set before the listener is attached, so the initial image is tracked once by
        // the explicit call below and not again through onPageSelected.
        binding.imagepager.setCurrentItem(selectedImage);
        trackScreenViewForPosition(images.get(selectedImage), selectedImage);
        binding.imagepager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // The position indexes the same list the adapter was built from, so it names the
                // page just shown.
                trackScreenViewForPosition(images.get(position), position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
    }

    @Override
    public void setScrollingEnabled(boolean scrollingEnabled) {
        // Forwards the ImageGalleryActions request to the pager, switching swiping between pages
        // on or off.
        binding.imagepager.setScrollingEnabled(scrollingEnabled);

    }

    private void trackScreenViewForPosition(GalleryImage image, int position) {
        // Uses the file name from the image URL, e.g. a src ending "/img/photo.jpg" gives
        // "/ImageGallery/photo.jpg"; when that is null the page index is used, giving
        // "/ImageGallery/2" for the third image.
        String imageName=URLUtils.lastPathComponentFromURLString(image.getUrl());
        if (imageName==null) {
            imageName=String.valueOf(position);
        }
        App.getAnalytics().setScreen(ImageGalleryActivity.this,"/ImageGallery/"+imageName, null, story);
    }
}
