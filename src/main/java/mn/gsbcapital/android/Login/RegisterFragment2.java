/*
 * Second sign-up step: the user fills two image slots, each from the camera or from the gallery,
 * and the gallery path goes through a crop activity first. Whichever way an image arrives,
 * savePicture shows it in its slot and writes it as a PNG file in the cache directory. is_image
 * records the target slot when a slot is tapped, and savePicture reads it once the result comes
 * back. Confirm passes both files to the host through OnFragmentInteractionListener, which must be
 * the attaching activity.
 */
package mn.gsbcapital.android.Login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mn.gsbcapital.android.R;

public class RegisterFragment2 extends Fragment implements View.OnClickListener{
    RoundedImageView profileImageView, register_image1, register_image2;
    public Button confirm_btn_2;
    private Uri picUri;
    private int PICK_IMAGE_REQUEST = 1;
    Bitmap bitmap;
    /**
     * Request codes that tell the results apart in onActivityResult, together with PIC_CROP = 3.
     */
    private int GALLERY = 1, CAMERA = 2;
    private Boolean isCamera;
    ImageView help1, help2;

    String mCurrentPhotoPath;

    private static final int STORAGE_PERMISSION_CODE = 123;

    public RegisterFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register_fragment2, container, false);
        register_image1 = (RoundedImageView) view.findViewById(R.id.register_image1);
        register_image2 = (RoundedImageView) view.findViewById(R.id.register_image2);
        confirm_btn_2 = (Button) view.findViewById(R.id.confirm_btn_2);

        help1 = (ImageView) view.findViewById(R.id.help1);
        help2 = (ImageView) view.findViewById(R.id.help2);

        help1.setOnClickListener(this);
        help2.setOnClickListener(this);

        confirm_btn_2.setOnClickListener(this);
        register_image1.setOnClickListener(this);
        register_image2.setOnClickListener(this);

        return view;
    }
    File file1, file2;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.help1:
                RegisterAlertFragment registerAlertFragment1 = new RegisterAlertFragment();
                registerAlertFragment1.setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog);
                registerAlertFragment1.show(getActivity().getSupportFragmentManager(), registerAlertFragment1.getTag());
                break;

            case R.id.help2:
                RegisterAlertFragment registerAlertFragment2 = new RegisterAlertFragment();
                registerAlertFragment2.setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialog);
                registerAlertFragment2.show(getActivity().getSupportFragmentManager(), registerAlertFragment2.getTag());
                break;

            case R.id.confirm_btn_2:
                // Confirm needs both slots saved; a failed write nulls its slot's file, so the
                // user has to pick that image again.
                if (file1 != null && file2 != null) {
                    mListener.onFragmentInteraction(2);
                    mListener.onUploadFile(file1, file2);
                } else {
                    Toast.makeText(getActivity(), "Зураг оруулна уу", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.register_image1:
                // 0 targets the first slot and 1 the second. It is set before the bottom sheet
                // opens because savePicture reads it only when the picked image comes back.
                is_image = 0;
                showBottomSheet();
                break;

            case R.id.register_image2:

                is_image = 1;
                showBottomSheet();

                break;
        }
    }

    int is_image;

    private boolean isDeviceSupportCamera() {
        if (getActivity().getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * Launches the camera app to capture an image
     */
    private void captureImage() {


        // With no EXTRA_OUTPUT given, the camera app returns only a small bitmap in the "data"
        // extra, and that bitmap is what gets saved.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        startActivityForResult(intent, CAMERA);

    }

    final int PIC_CROP = 3;
    Bitmap thumbnail;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the slot keeps any image it had before.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == CAMERA) {


                // Camera images are saved directly, while gallery images go through performCrop
                // and arrive back as PIC_CROP.
                thumbnail = (Bitmap) data.getExtras().get("data");
                savePicture(thumbnail);

            } else if (requestCode == GALLERY) {
                picUri = data.getData();
                Log.d("uriGallery", picUri.toString());
                performCrop();

            } else if (requestCode == PIC_CROP) {
                //get the returned data
                Bundle extras = data.getExtras();
                //get the cropped bitmap
                Bitmap thePic = extras.getParcelable("data");

                savePicture(thePic);
            }

        }
    }

    /** Shows the photo in the chosen slot and writes it as PNG into that slot's file. */
    private void savePicture(Bitmap picture) {
        // The file names are fixed, so picking again for the same slot overwrites the earlier
        // file.
        if (is_image == 0) {
            register_image1.setImageBitmap(picture);
            file1 = new File(getActivity().getCacheDir(), "image");
        } else {
            register_image2.setImageBitmap(picture);
            file2 = new File(getActivity().getCacheDir(), "image2");
        }

        try {
            if (is_image == 0)
                file1.createNewFile();
            else
                file2.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        picture.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
        byte[] bitmapdata = bos.toByteArray();

        //write the bytes in file
        FileOutputStream fos = null;
        try {
            if (is_image == 0) {
                fos = new FileOutputStream(file1);
            }else {
                fos = new FileOutputStream(file2);
            }
            // The explicit close here and the one in finally may both run; closing an already
            // closed FileOutputStream does nothing.
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Resetting the slot to null makes confirm refuse until the user picks the image
            // again.
            if (is_image == 0)
                file1 = null;
            else
                file2 = null;
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the first column of the URI's first row as a document id and keeps the text after its
     * last colon, so "image:42" becomes "42". It then looks that id up in MediaStore and returns
     * its DATA path, or null if that read throws.
     */
    public String getPath(Uri uri) {
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        String fileId = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();
        cursor = getActivity().getContentResolver().query(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, android.provider.MediaStore.Images.Media._ID + " = ? ", new String[]{fileId}, null);
        String path = null;
        cursor.moveToFirst();
        try {
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        } catch (Exception e) {
            e.getMessage();
        }
        cursor.close();
        return path;
    }

    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void showBottomSheet() {
        new BottomSheet.Builder(getActivity()).sheet(R.menu.menu_image_upload).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the id of the menu item picked from menu_image_upload.
                switch (which) {
                    case R.id.take_camera:
                        // On a device without a camera, choosing the camera item does nothing.
                        if (isDeviceSupportCamera()) {
                            captureImage();
                        }
                        break;

                    case R.id.choose_photo:

                        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(galleryIntent, GALLERY);
                        break;
                }
            }
        }).show();
    }

    private void performCrop() {
        try {
            // Asks for a 1:1 crop at 256x256 with return-data set, so the cropped bitmap comes
            // back in the "data" extra read in onActivityResult. If no app handles the crop, a
            // toast is shown and the slot stays empty.
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            //indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            //set crop properties
            cropIntent.putExtra("crop", "false");
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            //indicate output X and Y
            cropIntent.putExtra("outputX", 256);
            cropIntent.putExtra("outputY", 256);
            //retrieve data on return
            cropIntent.putExtra("return-data", true);
            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, PIC_CROP);
        }
        //respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            //display an error message
            String errorMessage = "WhoZops - your device doesn't support the crop action!";
            Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
            toast.show();
            anfe.printStackTrace();
        }
    }
}
