/*
 * Profile editing screen: it fills a form from the locally stored user, lets the user pick and
 * crop a new avatar that is uploaded at once, and on the done action validates the fields and
 * posts them to the server. onCreate builds the country spinner before applying the stored
 * country, because the selection index comes from that list. Countries appear in the device
 * language but are sent and stored in English, converted both ways by matching display names
 * across the available locales. The fields data and user, set in onCreate, feed saveChanges and
 * the avatar upload; a successful save writes the sent values locally and closes the screen.
 */
package com.solletra.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solletra.NetworkUtils;
import com.solletra.SimpleResponse;
import com.solletra.core.FileUtils;
import com.solletra.core.R;
import com.solletra.core.RetrofitCallback;
import com.solletra.core.ServiceBuilder;
import com.solletra.core.UploadService;
import com.solletra.core.User;
import com.solletra.core.UserData;
import com.solletra.core.UserInfo;
import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import timber.log.Timber;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class ProfileEditActivity extends AppCompatActivity  {

    @BindView(R.id.toolbar)  Toolbar toolbar;
    @BindView(R.id.avatar_parent) ViewGroup avatar_parent;

    @BindView(R.id.editText) EditText username;
    @BindView(R.id.signup_username) EditText fullName;
    @BindView(R.id.about) EditText about;
    @BindView(R.id.city) EditText city;

    @BindView(R.id.list_country) Spinner list_country;

    @BindView(R.id.imageView) ImageView avatar;

    /**
     * Built once in onCreate and reused for the info fetch and for saving.
     */
    private SettingsService settingsService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.title_activity_edit_profile));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        settingsService = ServiceBuilder.build(SettingsService.class);
        // Has to run before the stored country is applied below, since the spinner position is
        // looked up in the list this fills.
        loadCountries();
        data = new UserData(this);
        user = data.getUser();
        if (user != null) {
            username.setText(user.getUsername());
            // Stored values equal to the text "NULL" (full name) or "Empty" count as unset and
            // leave their field blank.
            if (!user.getFullName().equals("NULL"))
                fullName.setText(user.getFullName());
            if (user.getCountry() != null && !user.getCountry().equals("Empty"))
                list_country.setSelection(countries.indexOf(getCountryInLocale(user.getCountry())));
            if (user.getCity() != null && !user.getCity().equals("Empty"))
                city.setText(user.getCity());
            if (user.getAbout() != null && !user.getAbout().equals("Empty"))
                about.setText(user.getAbout());
            if (user.getAvatar() != null)
                Glide.with(getApplicationContext()).load(user.getAvatar()).bitmapTransform(new CropCircleTransformation(getApplicationContext()))
                        .placeholder(R.drawable.image_profile_default).into(avatar);
            ((View)avatar.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ContextCompat.checkSelfPermission(ProfileEditActivity.this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(ProfileEditActivity.this, new String[]{READ_EXTERNAL_STORAGE}, 200);
                    else openGallery();
                }
            });
            // Fresh profile info is fetched and stored through updateInfo; the form is not
            // refilled from the result, and a failed fetch is ignored.
            settingsService.userInfo(user.getIdUser(), data.getHash()).enqueue(new RetrofitCallback<UserInfo>(UserInfo.class) {
                @Override
                protected void onFailure(String error) {

                }

                @Override
                public void onSuccess(UserInfo result) {
                    data.updateInfo(result);
                }
            });
        }
    }

    /**
     * Device-language country names shown by the spinner, with the select prompt at index 0
     * followed by the sorted, de-duplicated names.
     */
    private List<String> countries;

    private void loadCountries() {
        Locale[] locales = Locale.getAvailableLocales();
        countries = new ArrayList<>(200);
        ArrayList<String> enCountries = new ArrayList<>(200);
        for( Locale locale : locales ){
            String country = locale.getDisplayCountry();
            String enCountry = locale.getDisplayCountry(Locale.ENGLISH);
            // Locales without a country, such as a bare language locale, give an empty name and
            // are skipped; several locales share one country, so repeated names are dropped by the
            // contains check.
            if( !country.trim().isEmpty() && !countries.contains(country) ){
                countries.add(country);
            }
            if( !enCountry.trim().isEmpty() && !enCountries.contains(enCountry) ){
                enCountries.add(enCountry);
            }
        }
        Collections.sort(countries);
        // The prompt is inserted after sorting so it always stays first.
        countries.add(0, getString(R.string.select));
        ArrayAdapter<?> adapter = new ArrayAdapter<Object>(getApplicationContext(), R.layout.spinner_item, countries.toArray());
        list_country.setAdapter(adapter);
    }

    private void saveChanges() {
        // Without a network connection the method does nothing and shows no message.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            try {
                HashMap<String, String> params = new HashMap<>(10);
                params.put("idHash", data.getHash());
                params.put("email", user.getEmail());
                params.put("fullName", fullName.getText().toString());
                params.put("username", username.getText().toString());
                // moreEmail is always sent empty and isAnonymous always as "false".
                params.put("moreEmail", "");
                // A city typed exactly as "None" is sent as an empty string.
                if (!city.getText().toString().equals("None")) {
                    params.put("city", city.getText().toString());
                } else params.put("city", "");
                // The selected device-language name is sent in English; text that matches no
                // locale's display country is sent unchanged.
                params.put("country", getCountryInEnglish(String.valueOf(list_country.getSelectedItem())));
                params.put("mobileNumber", user.getMobileNumber() == null ? "" : user.getMobileNumber());
                params.put("about", about.getText().toString());
                params.put("isAnonymous", String.valueOf(false));
                // Earlier errors are cleared first so a field fixed since the last attempt is no
                // longer flagged.
                username.setError(null);

                fullName.setError(null);

                about.setError(null);
                city.setError(null);

                // Limits are checked in order and only the first failure is shown; a 50-character
                // username is rejected while 49 passes, and the request is sent only when all four
                // fields are under their limits.
                if (username.getText().toString().length() >= 50) {
                    username.setError(getString(R.string.max_50));
                } else if (fullName.getText().toString().length() >= 100) {
                    fullName.setError(getString(R.string.max_100));
                } else if (about.getText().toString().length() >= 500) {
                    about.setError(getString(com.solletra.messenger.core.R.string.max_500));
                } else if (city.getText().toString().length() >= 167) {
                    city.setError(getString(R.string.max_167));
                } else
                    save(params);
            } catch (Exception e) {
                // Any exception while building or checking the request is only logged; nothing is
                // shown to the user.
                Timber.e(e, e.getMessage());
            }
        }
    }

    private void openGallery(){
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        // Request code 10 is what onActivityResult uses to recognise the picker result.
        startActivityForResult(chooserIntent, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // A picked image goes straight into the cropper with a 400:400, that is square, aspect
        // ratio; the cropper's own result comes back later under its request code and is handled
        // by the next branch.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                CropImage.activity(resultData.getData()).setCropShape(CropImageView.CropShape.RECTANGLE).setAspectRatio(400,400).start(this);
            }
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(resultData);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                processCrop(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Timber.e(error, error.getMessage());
            }
        }
        // Called after local handling so any other receivers of the result still get it.
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    private void processCrop(Uri data) {
        // A spinner is centred over the avatar while uploading; the field keeps it so the failure
        // callback and onUploaded remove the same view.
        progressBar = new MaterialProgressBar(getApplicationContext());
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        avatar_parent.addView(progressBar, centerParams);
        // Resolving the file and building the request run on a separate thread; the enqueue call
        // itself is asynchronous.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadService service = ServiceBuilder.buildUpload(UploadService.class);
                File file = FileUtils.getFile(getApplicationContext(), data);
                // The multipart body carries the image in the form field "pic" and the user hash
                // as a second text part.
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                MultipartBody.Part body = MultipartBody.Part.createFormData("pic", file.getName(), requestFile);
                String descriptionString = ProfileEditActivity.this.data.getHash();
                RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"),descriptionString);
                service.uploadProfileAvatar(body, description).enqueue(new RetrofitCallback<UploadProfileImageResult>(UploadProfileImageResult.class) {
                    @Override
                    protected void onFailure(String error) {
                        avatar_parent.removeView(progressBar);
                        Toast.makeText(getApplicationContext(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(UploadProfileImageResult result) {
                        onUploaded(result.getAva());
                    }
                });
            }
        }).start();
    }

    /**
     * The current image serves as placeholder so the old avatar stays visible until the new one
     * loads; the returned address is also stored as the user's avatar.
     */
    private void onUploaded(String ava) {
        Glide.with(getApplicationContext()).load(ava).placeholder(this.avatar.getDrawable()).bitmapTransform(new CropCircleTransformation(
                getApplicationContext())).into(this.avatar);
        this.data.updateAvatar(ava);
        Toast.makeText(this.getApplicationContext(), getString(R.string.avatar_changed), Toast.LENGTH_LONG).show();
        this.avatar_parent.removeView(progressBar);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 200 comes from the avatar click handler, which opens the picker once the permission
        // prompt returns.
        if (requestCode == 200)
            openGallery();

    }


    private MaterialProgressBar progressBar;

    /**
     * The server answers with an error code string: only NO_ERRORS stores the data and closes the
     * screen, the listed codes show a message or mark the username, any other code is ignored, and
     * a request failure is only logged.
     */
    private void save(final HashMap<String, String> userParam) {
        Timber.i("save");
        settingsService.updateUserInfo(userParam).enqueue(new RetrofitCallback<SimpleResponse>(SimpleResponse.class) {
            @Override
            protected void onFailure(String error) {
                Timber.e(error);
            }

            @Override
            public void onSuccess(SimpleResponse result) {
                switch (result.getError()) {
                    case "USERNAME_EXISTED":
                        username.setError(getString(R.string.username_exists));
                        break;
                    case "NULL_FIELD_ERROR":
                        Toast.makeText(getApplicationContext(), getString(com.solletra.messenger.core.R.string.check_data), Toast.LENGTH_SHORT).show();
                        break;
                    case "INVALID_HASH":
                        Toast.makeText(getApplicationContext(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                        break;
                    case "UNKNOWN_ERROR":
                        Toast.makeText(getApplicationContext(), getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                        break;
                    case "NO_ERRORS":
                        Toast.makeText(getApplicationContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
                        updateUserData(userParam);
                        break;
                }
            }
        });
    }

    /**
     * Stores exactly the values that were sent, including the English country name, so the local
     * profile matches the server; the screen closes only when the update succeeds, otherwise the
     * error is shown and the screen stays open.
     */
    private void updateUserData(HashMap<String,String> params) {
        UserData userData = new UserData(this);
        try {
            userData.update(params.get("email"), params.get("fullName"), params.get("username"), params.get("moreEmail"),
                    params.get("city"), params.get("country"), params.get("mobileNumber"), params.get("about"),
                    Boolean.valueOf(params.get("isAnonymous")));
            finish();
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes without saving and done starts saveChanges; true is returned for
        // every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        else if (item.getItemId() == R.id.action_done) {
            saveChanges();
        }
        return true;
    }

    /**
     * Scans the available locales and returns the English name of the first whose device-language
     * country name equals the input; on a German device "Deutschland" becomes "Germany", and an
     * unmatched name comes back as given.
     */
    private String getCountryInEnglish(String country) {
        String result = country;
        Locale[] locales = Locale.getAvailableLocales();
        for(Locale locale : locales) {
            String CountryAllCountries = locale.getDisplayCountry();
            String enCountry = locale.getDisplayCountry(Locale.ENGLISH);
            if(country.equals(CountryAllCountries)) {
                result = enCountry;
                break;
            }
        }
        return result;
    }

    /**
     * Reverse of getCountryInEnglish: "Germany" becomes "Deutschland" on a German device, and an
     * unmatched name comes back as given.
     */
    public String getCountryInLocale(String country) {
        String result = country;
        Locale[] locales = Locale.getAvailableLocales();
        for(Locale locale : locales) {
            String enCountry = locale.getDisplayCountry(Locale.ENGLISH);
            String CountryAllCountries = locale.getDisplayCountry();
            if(country.equals(enCountry)) {
                result = CountryAllCountries;
                break;
            }
        }
        return result;
    }

    /**
     * Both are set in onCreate; user is null when no user is stored, in which case the form stays
     * empty and the avatar click is not wired.
     */
    private UserData data;
    private User user;
}
