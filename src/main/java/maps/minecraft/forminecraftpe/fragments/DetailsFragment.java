/*
 * Shows one map's details: a picture with parallax scrolling, the name, a description in Russian
 * or the default language, and a button that either unlocks a locked premium map or downloads it.
 * The Map comes serialized in the fragment arguments through newInstance, so it is restored when
 * the fragment is recreated. Downloads go through MapDownloader into the app cache directory and
 * retry once with a backup URL on failure; on success the fragment calls MainActivity.openApp when
 * canAccessMCPE returns true. It also asks for storage write permission on runtime-permission
 * devices and hands a share intent to MainActivity.
 */
package maps.minecraft.forminecraftpe.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.albinmathew.transitions.fragment.ExitFragmentTransition;
import com.albinmathew.transitions.fragment.FragmentTransition;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Locale;

import maps.minecraft.forminecraftpe.MainActivity;
import maps.minecraft.forminecraftpe.datamodel.Map;
import maps.minecraft.forminecraftpe.network.LoadingListener;
import maps.minecraft.forminecraftpe.network.MapDownloader;

import minecraft.mod.ironman.R;

/**
 * Instances are expected to come from newInstance, because onCreateView reads the map from the
 * arguments bundle.
 */
@SuppressLint("ValidFragment")
public class DetailsFragment extends Fragment {

    /**
     * The Map is stored as a Serializable under "map", which the fragment manager keeps with the
     * fragment and gives back after recreation.
     */
    public static DetailsFragment newInstance(Map map) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("map", map);

        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Set in onCreateView, from the arguments or from the placeholder below; the button handlers
     * read it later.
     */
    public Map map;
    public boolean premium;
    private ProgressDialog progress;
    private TextView textviewDescription;
    private Button buttonDownload;
    private ImageView imageView;
    ObservableScrollView scrollView;
    TextView textviewCategory;
    ProgressBar progrBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments() must not be null here, so a fragment built without newInstance fails at
        // this line.
        map = (Map)getArguments().getSerializable("map");
        if (map!=null){
            Log.e("oncreateview", map.toString());
         } else {
            // When the "map" argument is absent, a placeholder Map is built so the rest of the
            // view setup can still run.
            map = new Map("testmap", "http://images.example/error_map.jpg", "s", "error map", "error");
          }
        // The view is built whether or not the permission is held; the user's answer arrives later
        // in onRequestPermissionsResult.
        isStoragePermissionGranted();
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.details_fragment, container, false);
        textviewCategory = (TextView) layout.findViewById(R.id.details_textview_category);
        textviewDescription = (TextView) layout.findViewById(R.id.details_textview_description);
        buttonDownload = (Button) layout.findViewById(R.id.details_button_download);
        imageView = (ImageView) layout.findViewById(R.id.details_imageview);
        scrollView = (ObservableScrollView) layout.findViewById(R.id.scroll_view);
        scrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int i, boolean b, boolean b1) {
                // parallax: the image scrolls at half speed
                int scrollY = scrollView.getCurrentScrollY();
                // Integer division halves the scroll offset, so 101 px of scroll gives a 50 px
                // translation. Content moves up by the full scroll while the image is pushed down
                // by half, so the image appears to move at half speed.
                imageView.setTranslationY(scrollY / 2);
            }
            @Override
            public void onDownMotionEvent() {

            }
            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }
        });

        Locale locale_lang = getResources().getConfiguration().locale;
        String russian = map.getDescription_Ru();
        String language = locale_lang.getLanguage();

        // A Russian description of "0" means there is no Russian text, so the default description
        // is shown in any locale. Otherwise the Russian text is shown when the language is
        // Russian; for example, locale ru_RU has getLanguage() "ru" and matches the last test,
        // while en_US falls through to the default.
        if (russian.equals("0")) {
            textviewDescription.setText(map.getDescription());
        }else if (locale_lang.equals("русский") || locale_lang.equals("ru") || locale_lang.equals("ru_RU") || locale_lang.equals(new Locale("ru")) || locale_lang.equals(new Locale("ru_RU")) || language.equals("русский") || locale_lang.getLanguage().equals("ru_RU") || language.equals("ru")) {
            textviewDescription.setText(map.getDescription_Ru());
        }else {
            textviewDescription.setText(map.getDescription());
        }

        textviewCategory.setText(map.getName());

        // The image loads asynchronously without fit(), so it decodes at full size rather than
        // being scaled to the view.
        Picasso.with(getActivity()).load(map.getImg()).into(imageView);
        // One horizontal dialog running from 0 to 100 serves both the primary and the backup
        // download.
        progress = new ProgressDialog(getActivity());
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMax(100);
        String mapname = map.getName();
        final String zipURL = map.getUrl();
        final String zipBackupURL = map.getUrlBackup();
        final String zipURL2 = map.getUrl2();
        final String zipBackupURL2 = map.getUrlBackup2();
        String mFileName = URLUtil.guessFileName(zipURL, null, "application/zip");

        // The details image view is the transition target, and exit listening is registered on the
        // object that start() returns.
        ExitFragmentTransition exitFragmentTransition = FragmentTransition
                .with(this)
                .to(layout.findViewById(R.id.details_imageview))
                .start(savedInstanceState);

        exitFragmentTransition.startExitListening();


        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/games/com.mojang/minecraftWorlds/"+mFileName);
        // A locked premium map keeps the layout's button label and sends a tap to
        // MainActivity.unlock with the map's name. Other maps get the install label and the
        // download flow.
        if (map.isPremium() && map.isLocked()) {
            buttonDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).unlock(map.getName());
                }
            });
        } else {
            buttonDownload.setText(getString(R.string.btn_install));
            buttonDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Used only for the backup attempt. On success it rebuilds the map list
                    // through prepareAllMapsArray before opening; on failure it shows the error
                    // toast and does not retry again.
                    final LoadingListener listenerBackupLink = new LoadingListener() {
                        @Override
                        public void loadingFinished() {
                            ((MainActivity)getActivity()).prepareAllMapsArray();
                            if (((MainActivity) getActivity()).canAccessMCPE())
                                ((MainActivity) getActivity()).openApp();
                        }

                        @Override
                        public void onFailure() {
                            Toast.makeText(getActivity(), getString(minecraft.morefurniture.mod.R.string.toast_error_map_download), Toast.LENGTH_LONG).show();
                        }
                    };
                    // Used for the primary attempt; its failure path decides whether a backup
                    // download is tried.
                    LoadingListener listener = new LoadingListener() {
                        @Override
                        public void loadingFinished() {
                            if (((MainActivity) getActivity()).canAccessMCPE())
                                ((MainActivity) getActivity()).openApp();
                        }

                        // Falls back at most once: a null or empty backup URL ends in the error
                        // toast. Otherwise the backup is saved in the cache under its own guessed
                        // name and reports to listenerBackupLink, so a second failure also ends in
                        // the toast.
                        @Override
                        public void onFailure() {
                            // fall back to the backup link if there is one
                            if (zipBackupURL == null || zipBackupURL.isEmpty()) Toast.makeText(getActivity(), getString(minecraft.morefurniture.mod.R.string.toast_error_map_download), Toast.LENGTH_LONG).show();
                            else
                                new MapDownloader().downloadMap(zipBackupURL, progress, listenerBackupLink, getActivity().getCacheDir().getAbsolutePath() + "/" + URLUtil.guessFileName(zipBackupURL, null, "application/zip"));
                        }
                    };
                    // Each attempt uses a new MapDownloader, and the target file is the cache
                    // directory plus a name guessed from the primary URL as a zip.
                    new MapDownloader().downloadMap(zipURL, progress, listener, getActivity().getCacheDir().getAbsolutePath() + "/" + URLUtil.guessFileName(zipURL, null, "application/zip"));
                }

            });
        }

        // The share text joins the map name with a store link built from this app's package name,
        // and MainActivity receives it for its share action.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, "Try the  "+map.getName()+ " Minecraft PE map from" + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()).setType("text/plain");
        ((MainActivity)getActivity()).setShareIntent(shareIntent);
        return layout;
    }
    public static final String MARKET_URL = "market://details?id=";
    public static final String WEB_MARKET_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * Log tag for the permission messages.
     */
    public static final String TAG = "SOPA";

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is held. On API 23 and above without it, the method
     * requests the permission with request code 1 and returns false at once, before the user
     * answers. Below 23 the permission is granted at install time, so it returns true.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                return true;
            } else {

                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }

    /**
     * Shows the dialog only while "newapp" is false in the "rateprefs" preferences. The positive
     * button sets it to true, so the dialog never appears again; cancelling leaves it false, so it
     * can appear on a later call.
     */
    private void showRateDialog() {
        if (!getActivity().getSharedPreferences("rateprefs", Context.MODE_PRIVATE)
                .getBoolean("newapp", false)) {
            new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.progress_dialog_map_download_title))
                    .setMessage(getString(R.string.progress_dialog_map_cache_title, getString(R.string.app_name)))
                    .setNegativeButton(getString(R.string.appirator_button_rate_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getString(R.string.button_open, ""), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            getActivity().getSharedPreferences("rateprefs", Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean("newapp", true)
                                    .commit();
                            // The market: scheme needs an installed store app; when none handles
                            // it, ActivityNotFoundException sends the user to the web store URL
                            // instead.
                            Uri uri = Uri.parse(MARKET_URL + "com.horrormaps.mcpe");
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(WEB_MARKET_URL + "minecraftmaps.mapsforminecraft.forminecraftpe")));
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // The dialog is dismissed on cancel, whether from the negative button
                            // or from Back.
                            dialogInterface.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults can be empty when the request is interrupted, so its length is checked
        // before index 0 is read; a grant is only logged.
        if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            Log.v(TAG,"Permission: "+permissions[0]+ "was "+grantResults[0]);
        }
    }
}
