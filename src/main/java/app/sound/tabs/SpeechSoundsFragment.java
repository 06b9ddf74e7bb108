/*
 * Shows a grid of speech clips, plays one on tap, and does the saving, sharing and tone
 * registration that ItemLongClickListener and ItemOptionClickListener trigger. Grid position is
 * the shared key: it indexes soundNames for labels and file names, soundResIds for audio, and is
 * kept in selectedIndex after a long press. saveSound copies the raw clip into a fixed
 * external-storage folder, with .mp3 for sharing and without it for tones. setAsTone then adds
 * that bare-name copy to MediaStore and sets it as the default ringtone, notification or alarm.
 * onCreateView must run first, since it fills tabView and soundDir.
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

public class SpeechSoundsFragment extends Fragment {

    /**
     * The view ItemOptionClickListener anchors its settings snackbar to; null before onCreateView.
     */
    public View tabView;
    public GridView gridView;

    /**
     * Shown on the buttons and used unchanged as file names and MediaStore titles, with spaces,
     * apostrophes and non-ASCII letters included. Entry i must stay in step with soundResIds[i];
     * both arrays hold 38 entries.
     */
    public final String[] soundNames = {"Her Şey Çok güzel olacak","Umudunuzu yitirmeyin","umut burada",
            "adalete susamış türk gençliğiyiz","amaç millete hizmet etmek",
            "Kendimi ve mücadelemi size emanet ediyorum","hakkımızı söke söke alacağız",
            "yapılan haksızlığı anlatın","kişilere vakıflara cemaatlere hizmet yok",
            "büyükşehirde israf yok dedim", "artık konuşma vakti","iş insanı konuşacak","sanatçı konuşacak",
            "demokrasi adına mücadelemizi yapacağız","buradayız hep beraber çalışacağız",
            "toplumun tamamının vicdanı bizimle","asla yalnız yürümeyeceğim","asla vazgeçmeyeceğiz",
            "yolumuz uzun heyecanımız yüksek","bu millet bizi seçmiştir","Anamın ak sütü","Anayasa da CB'de şaibelidir",
            "ysk'yı kınıyorum","atı alan uskudar'ı geçti","bu adamların gülünecek hali var","tam bir komedi",
            "anadolu ajansı","emeğimizi çalmaya çalıştılar","biz bu seçimi alınteriyle kazandık",
            "ısrarla kucaklaşacağız","onlar bizden çatışma isteyecek", "bizim meydanlarımızda sevgi var","ben chp'nin evladıyım",
            "onaltı milyon vatansever","kucaklaşacağız","işsizliğin bitmesini istedik","çocuklarımızın geleceği",
            "dualarımıza sığdırdık"};

    /**
     * The raw clip for each grid position. The tap handler and saveSound index it directly, so a
     * new sound has to be added to both arrays at the same place.
     */
    public static final int[] soundResIds = new int[]{
            R.raw.her_sey_cok_guzel_olacak, R.raw.umudunuzu_yitirmeyin, R.raw.umut_burada,
            R.raw.adalete_susamis_turk_gencligiyiz, R.raw.amac_millete_hizmet_etmek,
            R.raw.kendimi_ve_mucadelemi_size_emanet_ediyorum, R.raw.hakkimizi_soke_soke_alacagiz,
            R.raw.yapilan_haksizligi_anlatin, R.raw.kisilere_vakiflara_cemaatlere_hizmet_yok,
            R.raw.buyuksehirde_israf_yok_dedim, R.raw.artik_konusma_vakti,
            R.raw.is_insani_konusacak, R.raw.sanatci_konusacak,
            R.raw.demokrasi_adina_mucadelemizi_yapacagiz, R.raw.buradayiz_hep_beraber_calisacagiz,
            R.raw.toplumun_tamaminin_vicdani_bizimle, R.raw.asla_yalniz_yurumeyecegim,
            R.raw.asla_vazgecmeyecegiz, R.raw.yolumuz_uzun_heyecanimiz_yuksek,
            R.raw.bu_millet_bizi_secmistir, R.raw.anamin_ak_sutu, R.raw.anayasa_da_cb_de_saibelidir,
            R.raw.ysk_yi_kiniyorum, R.raw.ati_alan_uskudar_i_gecti,
            R.raw.bu_adamlarin_gulunecek_hali_var, R.raw.tam_bir_komedi, R.raw.anadolu_ajansi,
            R.raw.emegimizi_calmaya_calistilar, R.raw.biz_bu_secimi_alinteriyle_kazandik,
            R.raw.israrla_kucaklasacagiz, R.raw.onlar_bizden_catisma_isteyecek,
            R.raw.bizim_meydanlarimizda_sevgi_var, R.raw.ben_chp_nin_evladiyim,
            R.raw.onalti_milyon_vatansever, R.raw.kucaklasacagiz,
            R.raw.issizligin_bitmesini_istedik, R.raw.cocuklarimizin_gelecegi,
            R.raw.dualarimiza_sigdirdik
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab2_layout,container,false);
        tabView = rootView.findViewById(R.id.tab2);
        // The same folder that saveSound builds itself; setAsTone reads this field, so the two
        // must name one folder.
        soundDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/2131886157/");

        gridView = rootView.findViewById(R.id.tabTwoGridView);
        SoundAdapter adapter = new SoundAdapter(getActivity(), soundNames);
        gridView.setAdapter(adapter);
        // The long-press handler fills selectedIndex and opens the share or tone dialog.
        gridView.setOnItemLongClickListener(new ItemLongClickListener(this));
        return rootView;
    }

    /**
     * Adapter over the names array. Each position becomes one button, and the position is its item
     * id and its index into soundResIds.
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
            // The grid shows one cell per name. A name without a matching entry in soundResIds
            // would fail when tapped or saved.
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
            // The grid may pass back an old cell for reuse. Inflating happens only when it passes
            // none.
            if (view == null) {
                view = inflater.inflate(R.layout.single_item, null);
            }

            // Label and listener are set on every call, so a reused cell takes on the name and
            // sound of its new position.
            final Button button = view.findViewById(R.id.button);
            button.setText(names[index]);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only HomeActivity holds the player. Any previous sound is stopped first,
                    // then a new player for this position is created and started.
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
     * Writes the raw clip for index to the sounds folder, naming the file after
     * soundNames[selectedIndex]. Both option listeners pass the position that the long press also
     * stored in selectedIndex, so name and audio agree. Example: position 2 with sharing true
     * writes "umut burada.mp3"; with sharing false it writes "umut burada", the file setAsTone
     * looks for.
     */
    public final void saveSound(int index, boolean sharing) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/2131886157/");
        // Creates the folder and any missing parents. When the folder already exists, this does
        // nothing and the copy still runs.
        dir.mkdirs();
        File saveFile;
        if (sharing)
            saveFile = new File(dir, soundNames[selectedIndex] + ".mp3");
        else
            saveFile = new File(dir, soundNames[selectedIndex]);
        // Both streams are closed whether the copy ends or fails.
        try (InputStream inputStream = getResources().openRawResource(soundResIds[index]);
             FileOutputStream outputStream = new FileOutputStream(saveFile)) {
            // read fills up to 1024 bytes and returns how many it filled, or -1 at the end. Only
            // the filled part is written, so a short last read leaves no leftover bytes in the
            // file.
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
          // Errors are logged and swallowed. The caller cannot tell the file is missing and goes
          // on to share or register it.
          Log.e("Failed to save file: ", "###");
        }
    }

    /**
     * Position of the most recent long press; it stays 0 until the first one. The share path,
     * saveSound and setAsTone all take their file name from it.
     */
    public int selectedIndex;
    /**
     * Folder of the saved copies, filled in by onCreateView.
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
        // The tapped row picks the tone type: 0 ringtone, 1 notification, 2 alarm. A toast names
        // the choice before setAsTone is called, whatever its outcome.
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
                    // Passes 3 for alarm, the code setAsTone checks. It is turned into
                    // RingtoneManager.TYPE_ALARM when the default is set.
                    setAsTone(3);
                }
            }
        });
        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    // toneType: 1 ringtone, 2 notification, 3 alarm
    public final void setAsTone(int toneType) {
        // No .mp3 suffix here: this is the copy saveSound made with sharing false.
        File toneFile = new File(soundDir, soundNames[selectedIndex]);
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DATA, toneFile.getAbsolutePath());
            contentValues.put(MediaStore.MediaColumns.TITLE, soundNames[selectedIndex]);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

            // Codes 1, 2 and 3 each set one flag true and the other two false; any other code puts
            // none of the three.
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

            // The media table is chosen from the path, internal or external.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(toneFile.getAbsolutePath());
            // Removes any earlier row for this same path before inserting, so choosing a tone
            // again for one clip does not leave extra rows.
            requireContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{toneFile.getAbsolutePath()});
            // insert returns null when no row is created. The current default is then kept.
            Uri mediaUri = requireContext().getContentResolver().insert(uri, contentValues);
            if (mediaUri == null)
                return;

            // Sets the system default of the chosen type to the new row's URI; a code that matches
            // none of the three leaves every default unchanged.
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
            // Exceptions from MediaStore or RingtoneManager end here and are only logged. The row
            // may already be inserted when the default setting fails.
            Log.e("Failed to save: ", "######");
        }
    }
}
