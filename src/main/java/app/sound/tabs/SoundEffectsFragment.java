/*
 * Shows a grid of sound effects and plays one on tap. It also provides the save, share and
 * set-as-tone work that the effect long-press and option listeners call. soundNames and
 * soundResIds are parallel arrays read by grid position. A long press stores the position in
 * selectedIndex. saveSound then copies that raw resource into a fixed external-storage folder, and
 * setAsTone registers the copy with MediaStore and makes it the default ringtone, notification or
 * alarm sound. tabView and soundDir are set in onCreateView and are needed by those later calls.
 */
package app.sound.tabs;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.sound.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import manit.dev.sound.SpottedDove.R;

public class SoundEffectsFragment extends Fragment {

    /**
     * Anchor for the settings snackbar shown by EffectOptionClickListener; null until onCreateView
     * runs.
     */
    public View tabView;
    public GridView gridView;

    /**
     * Used as button labels, file names and MediaStore titles. Entry i must match soundResIds[i],
     * and both arrays hold 15 entries. The nine "(Add more)" entries share one name, so saving any
     * of them overwrites the same file.
     */
    public final String[] soundNames = {"Arrow Hit","Car","Firework","Glass Breaking","Piano","Spooky Wind","(Add more)",
            "(Add more)","(Add more)","(Add more)","(Add more)","(Add more)","(Add more)",
            "(Add more)","(Add more)"};

   /**
    * Raw audio for each grid position, read by the tap handler and by saveSound. Positions 6 to 14
    * all point at add_more.
    */
   public static final int[] soundResIds = new int[]{
            R.raw.arrow_hit, R.raw.car, R.raw.firework, R.raw.glass_breaking, R.raw.piano,
            R.raw.spooky_wind, R.raw.add_more, R.raw.add_more, R.raw.add_more, R.raw.add_more,
            R.raw.add_more, R.raw.add_more, R.raw.add_more, R.raw.add_more, R.raw.add_more
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab3_layout,container,false);
        tabView = rootView.findViewById(R.id.tab3);
        // The same folder saveSound writes to; setAsTone builds its file path from it.
        soundDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/2131886157/");

        gridView = rootView.findViewById(R.id.tabThreeGridView);
        SoundAdapter adapter = new SoundAdapter(getActivity(), soundNames);
        gridView.setAdapter(adapter);
        // Long presses go to EffectLongClickListener, which writes back into selectedIndex.
        gridView.setOnItemLongClickListener(new EffectLongClickListener(this));
        return rootView;
    }

    /**
     * Turns each name into a button. Positions double as item ids and as indexes into soundResIds.
     */
    public final class SoundAdapter extends BaseAdapter {
        public final LayoutInflater inflater;
        public final Context context;
        public final String[] names;

        public SoundAdapter(FragmentActivity context, String[] names) {
            this.context = context;
            this.names = names;
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public final int getCount() {
            // The grid size follows the names array, so soundResIds must be at least as long.
            return names.length;
        }

        @Override
        public final Object getItem(int index) {
            return names[index];
        }

        @Override
        public final long getItemId(int index) {
            return index;
        }

        @Override
        public final View getView(final int index, View view, ViewGroup viewGroup) {
            // Reuses a recycled cell when one is given. The text and click handler below are reset
            // on every call, so a recycled button plays the sound of its new position.
            if (view == null) {
                view = inflater.inflate(R.layout.single_item, null);
            }

            final Button button = view.findViewById(R.id.button);
            button.setText(names[index]);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Playback is kept in HomeActivity; under any other activity a tap does
                    // nothing. The current sound is stopped before a new player replaces the
                    // field.
                    if(context instanceof HomeActivity) {
                        HomeActivity ha = ((HomeActivity)context);
                        ha.stopPlaying();
                        ha.mediaPlayer = MediaPlayer.create(ha, soundResIds[index]);
                        ha.mediaPlayer.start();
                    }
                }
            });
            return view;
        }
    }

    /**
     * index picks the resource and selectedIndex picks the file name; the long-press listener sets
     * both to the same position. With sharing the name gets .mp3 (Firework.mp3 for position 2);
     * without it, the bare name Firework is used, which setAsTone expects.
     */
    public final void saveSound(int index, boolean sharing) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/2131886157/");
        // mkdirs returns false when the folder already exists, and the copy goes on either way.
        dir.mkdirs();
        File saveFile;
        if (sharing)
            saveFile = new File(dir, soundNames[selectedIndex] + ".mp3");
        else
            saveFile = new File(dir, soundNames[selectedIndex]);
        // Both streams are closed whether the copy ends or fails.
        try (InputStream inputStream = getResources().openRawResource(soundResIds[index]);
             FileOutputStream outputStream = new FileOutputStream(saveFile)) {
            // Copies in 1024-byte chunks until read returns -1. A 2500-byte sound can take reads
            // of 1024, 1024 and 452. Writing length rather than buffer.length keeps stale bytes
            // out of the last chunk.
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            // A failed copy is only logged. Callers go on to share or register the file as if it
            // had been written.
            Log.e("Failed to save file: ", "###");
        }
    }

    /**
     * Position of the last long-pressed cell, 0 until the first long press. saveSound, setAsTone
     * and the share path all read it.
     */
    public int selectedIndex;
    /**
     * Folder of the saved copies; null until onCreateView runs.
     */
    public File soundDir;

    public final void showToneChoiceDialog() {
        // The rows of the tone dialog.
        CharSequence[] toneType = {
                getString(R.string.ringtone_title),
                getString(R.string.notification_title),
                getString(R.string.alarm_title)
        };

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
        // Rows 0, 1 and 2 map to ringtone, notification and alarm. The toast appears before
        // setAsTone runs, so it shows even when setting fails.
        alertDialogBuilder.setItems(toneType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Toast.makeText(requireContext(), getString(R.string.ringtone_title), Toast.LENGTH_SHORT).show();
                    setAsTone(RingtoneManager.TYPE_RINGTONE);
                } else if (which == 1) {
                    Toast.makeText(requireContext(), getString(R.string.notification_title), Toast.LENGTH_SHORT).show();
                    setAsTone(RingtoneManager.TYPE_NOTIFICATION);
                } else if (which == 2) {
                    Toast.makeText(requireContext(), getString(R.string.alarm_title), Toast.LENGTH_SHORT).show();
                    // 3 is the alarm code within setAsTone and becomes RingtoneManager.TYPE_ALARM
                    // only when the default is written.
                    setAsTone(3);
                }
            }
        });
        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    // toneType: 1 ringtone, 2 notification, 3 alarm
    public final void setAsTone(int toneType) {
        // The bare name without .mp3, matching the copy that saveSound writes when sharing is
        // false.
        File toneFile = new File(soundDir, soundNames[selectedIndex]);
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DATA, toneFile.getAbsolutePath());
            contentValues.put(MediaStore.MediaColumns.TITLE, soundNames[selectedIndex]);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

            // Exactly one of the three tone flags is set for codes 1, 2 and 3; any other code
            // leaves all three unset.
            if (toneType == RingtoneManager.TYPE_RINGTONE) {
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                contentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
            } else if (toneType == RingtoneManager.TYPE_NOTIFICATION) {
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                contentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
            } else if (toneType == 3) {
                contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                contentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
            }

            contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);

            // getContentUriForPath chooses the internal or external media table from the file
            // path.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(toneFile.getAbsolutePath());
            // Deleting any row with the same path first keeps repeated tone choices for one sound
            // from adding duplicate rows.
            requireContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{toneFile.getAbsolutePath()});
            Uri mediaUri = requireContext().getContentResolver().insert(uri, contentValues);
            // No row was created. The current default is then kept.
            if (mediaUri == null)
                return;

            // Writes the chosen type's system default to the new row's URI.
            if (toneType == RingtoneManager.TYPE_RINGTONE) {
                RingtoneManager.setActualDefaultRingtoneUri(requireContext(),
                        RingtoneManager.TYPE_RINGTONE,
                        mediaUri);
            } else if (toneType == RingtoneManager.TYPE_NOTIFICATION) {
                RingtoneManager.setActualDefaultRingtoneUri(requireContext(),
                        RingtoneManager.TYPE_NOTIFICATION,
                        mediaUri);
            } else if (toneType == 3) {
                RingtoneManager.setActualDefaultRingtoneUri(requireContext(),
                        RingtoneManager.TYPE_ALARM,
                        mediaUri);
            }
        } catch (Exception e) {
            // Any failure from the resolver or RingtoneManager calls ends here and is only logged;
            // the earlier default stays unless it was already changed.
            Log.e("Failed to save: ", "######");
        }
    }
}
