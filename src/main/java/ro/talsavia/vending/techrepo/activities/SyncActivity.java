/*
 * Gives the user one screen of maintenance actions over the app's local tables: refreshing one
 * chosen table from the server, posting maintenance and intervention records to it, emptying
 * selected tables, filling selected tables with sample data from JSON, and copying the database
 * file to external storage. onCreate attaches one click listener per button. Every listener except
 * the backup one builds a non-cancelable AlertDialog and does its work only in the Confirmare
 * handler, while Renunțare just closes the dialog. Each action creates a fresh controller object,
 * so no controller state carries over between clicks, and the shared textSync view is reset to a
 * heading and then appended to for each table handled.
 */
package ro.talsavia.vending.techrepo.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import ro.talsavia.vending.techrepo.MainApplication;
import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.database.AparateController;
import ro.talsavia.vending.techrepo.database.DetaliiController;
import ro.talsavia.vending.techrepo.database.DetaliiInterventiiController;
import ro.talsavia.vending.techrepo.database.InterventiiController;
import ro.talsavia.vending.techrepo.database.LocatiiController;
import ro.talsavia.vending.techrepo.database.MentenanteController;
import ro.talsavia.vending.techrepo.database.OperatiuniController;
import ro.talsavia.vending.techrepo.database.ParametriiController;

/**
 * Everything happens inside onCreate: the views are looked up once and captured as final locals by
 * the anonymous listener classes, which is why they are declared final.
 */
public class SyncActivity extends AppCompatActivity {

    private String JSONAsString;
    private int nrElementeDeIntrodus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must be installed as the support action bar here, because the last statement
        // of onCreate reads getSupportActionBar and requireNonNull would throw if no bar had been
        // set.
        setSupportActionBar(toolbar);

        // textSync is the report area shared by every action; each Confirmare handler first
        // overwrites it with a heading and then appends one line per table it processed.
        final TextView textSync = findViewById(R.id.textViewInfoSync);
        final Button btnSync = findViewById(R.id.buttonSync);
        final Button btnUpload = findViewById(R.id.buttonUpload);
        final Button btnUploadInterventii = findViewById(R.id.buttonUploadInterventii);
        final Button btnDel = findViewById(R.id.buttonDeleteTables);
        final Button btnInsSample = findViewById(R.id.buttonInsertSampleData);
        final Button btnBkupSD = findViewById(R.id.buttonBkupSD);

        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SyncActivity.this);
                // The position of each label must match a case of the switch in the Confirmare
                // handler (0 = Locații through 5 = Detalii operațiuni mentenanță), so reordering
                // or inserting a label means renumbering the cases too.
                final String[] tabele = new String[]{"Locații", "Aparate", "Contoare aparate", "Operațiuni nomenclator", "Mentenanțe", "Detalii operațiuni mentenanță"};
                // One-element arrays are used because anonymous listener classes can only capture
                // effectively final locals; the array reference stays final while the item
                // listener writes the chosen label and index into slot 0.
                final String[] tabelaSelectata = new String[]{""};
                final int[] indexTabelaSelectata = new int[]{-1};
                // Non-cancelable means back or an outside tap cannot dismiss the dialog, so it
                // closes only through Confirmare or Renunțare. The initial checked item of -1
                // leaves every row unselected.
                builder.setCancelable(false)
                        .setTitle("Tabelele pentru sincronizare")
                        .setSingleChoiceItems(tabele, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Tapping a row only records the choice; no deletion or request
                                // happens until Confirmare, and a later tap simply overwrites both
                                // slots.
                                indexTabelaSelectata[0] = i;
                                tabelaSelectata[0] = tabele[i];

                            }
                        })
                        .setPositiveButton("Confirmare", new DialogInterface.OnClickListener() {
                            // The int passed to this handler identifies the pressed button, not
                            // the list row, which is why the switch reads the index captured by
                            // the single-choice listener instead.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int indexLista) {
                                //sterge din baza date interna
                                //obtine tabela de la server
                                textSync.setText("Tabelă sincronizată: \n");
                                // If Confirmare is pressed without picking a row, the index is
                                // still -1 and the default branch shows the "Nici o sincronizare"
                                // toast.
                                switch (indexTabelaSelectata[0]) {
                                    case 0:
                                        LocatiiController locatiiController = new LocatiiController();
                                        // Local rows are deleted before the server copy is
                                        // requested, so the table is rebuilt from what the server
                                        // returns rather than merged with older rows.
                                        locatiiController.delete();
                                        locatiiController.getLocatiiFromServer();
                                        break;
                                    case 1:
                                        AparateController aparateController = new AparateController();
                                        // Unlike cases 0, 3, 4 and 5, no delete call precedes the
                                        // request here, so any clearing of old rows depends on the
                                        // controller itself.
                                        aparateController.getAparateFromServer();
                                        break;
                                    case 2:
                                        // Counters (Contoare aparate) are handled by
                                        // AparateController as well, through its own fetch method,
                                        // rather than by a separate controller.
                                        AparateController contoareController = new AparateController();
                                        contoareController.getContoareFromServer();
                                        break;
                                    case 3:
                                        OperatiuniController operatiuniController = new OperatiuniController();
                                        operatiuniController.delete();
                                        operatiuniController.getOperatiuniFromServer();
                                        break;
                                    case 4:
                                        MentenanteController mentenanteController = new MentenanteController();
                                        mentenanteController.delete();
                                        mentenanteController.getMentenanteFromServer();
                                        break;
                                    case 5:
                                        DetaliiController detaliiController = new DetaliiController();
                                        detaliiController.delete();
                                        detaliiController.getDetaliiFromServer();
                                        break;
                                    default:
                                        Toast.makeText(MainApplication.getContext(), "Nici o sincronizare", Toast.LENGTH_SHORT).show();
                                }
                                // Appends the chosen label under the heading. With no selection
                                // the label is still the empty string, so only the heading
                                // remains, next to the default-branch toast.
                                textSync.setText(textSync.getText() + tabelaSelectata[0] + "\n");
                            }
                        })
                        .setNeutralButton("Renunțare", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //nimic
                            }
                        });
                // The builder is configured fully before create; show is called on every button
                // press, so a new dialog with fresh selection arrays is built each time.
                AlertDialog dialogSync = builder.create();
                dialogSync.show();
            }
        });


        // Uploading maintenance records needs no selection: the dialog is a plain confirmation
        // whose positive button triggers the post.
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builderUpl = new AlertDialog.Builder(SyncActivity.this);
                builderUpl.setCancelable(false)
                        .setTitle("Încărcare mentenanțe pe Server")
                        .setPositiveButton("Confirmare", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MentenanteController mentenanteController = new MentenanteController();
                                // The status text below is set as soon as this call returns and
                                // does not read any result from it.
                                mentenanteController.postMentenanteToServer();
                                textSync.setText("Tabel mentananță de pe sever actualizată! \n");
                            }
                        });
                // With cancelling disabled, this button is the user's only way to close the dialog
                // without posting anything.
                builderUpl.setNeutralButton("Renunțare", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //nimic
                    }
                });
                AlertDialog dialogUpl = builderUpl.create();
                dialogUpl.show();
            }
        });


        btnUploadInterventii.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This toast appears on the button press itself, before the confirmation dialog,
                // so it shows even when the user then chooses Renunțare.
                Toast.makeText(getApplicationContext(), "Încărcare intervenții de pe Server", Toast.LENGTH_SHORT).show();
                AlertDialog.Builder builderUpl = new AlertDialog.Builder(SyncActivity.this);
                builderUpl.setCancelable(false)
                        .setTitle("Încărcare intervenții pe Server")
                        .setPositiveButton("Confirmare", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                InterventiiController interventiiController = new InterventiiController();
                                // Mirrors the maintenance upload, but posts intervention records
                                // through InterventiiController; the status line is again set
                                // right after the call.
                                interventiiController.postInterventiiToServer();
                                textSync.setText("Tabel intervenții de pe sever actualizată! \n");
                            }
                        });
                builderUpl.setNeutralButton("Renunțare", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //nimic
                    }
                });
                AlertDialog dialogUpl = builderUpl.create();
                dialogUpl.show();
            }
        });


        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builderDel = new AlertDialog.Builder(SyncActivity.this);
                // Eight labels, whose order maps one-to-one onto switch cases 0 to 7 below;
                // checkedTables must keep the same length so that every label has a flag.
                final String[] tables = new String[]{"Locații", "Aparate", "Operațiuni", "Mentenanțe", "Detalii mentenațe", "Intervenții", "Detalii intervenții", "Parametrii"};
                final boolean[] checkedTables = {false, false, false, false, false, false, false, false};
                // The fixed-size list view over the same array is used only to look up a label by
                // index when writing the report.
                final List<String> tablesList = Arrays.asList(tables);

                // checkedTables gives the initial state (all unchecked) and is also the array the
                // listener updates, so the Confirmare handler reads exactly what the user ticked.
                builderDel.setMultiChoiceItems(tables, checkedTables, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int selectedItem, boolean isChecked) {
                        // Unticking a row stores false, so a table ticked and then unticked before
                        // confirming is not emptied.
                        checkedTables[selectedItem] = isChecked;
                    }
                });

                builderDel.setCancelable(false)
                        .setTitle("Tabelele care vor fi golite")
                        .setPositiveButton("Confirmare", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The heading replaces any earlier report; each emptied table then
                                // adds its own line below it.
                                textSync.setText("Tabele golite: \n");
                                // Tables are emptied in list order, not in the order they were
                                // ticked. For example, ticking Parametrii and then Aparate runs
                                // case 1 and then case 7, and the report reads "Tabele golite:"
                                // followed by Aparate and Parametrii on separate lines.
                                for (int n = 0; n < checkedTables.length; n++) {
                                    boolean checked = checkedTables[n];
                                    if (checked) {
                                        switch(n) {
                                            case 0:
                                                //Locații
                                                LocatiiController locatiiController = new LocatiiController();
                                                // Each case builds its own controller and calls
                                                // delete on it, then shows a short toast naming the
                                                // table; the cases are independent of each other.
                                                locatiiController.delete();
                                                Toast.makeText(MainApplication.getContext(), "Ștergere înregistrări Locații", Toast.LENGTH_SHORT).show();
                                                break;
                                            case 1:
                                                //Aparate
                                                AparateController aparateController = new AparateController();
                                                aparateController.delete();
                                                Toast.makeText(MainApplication.getContext(), "Ștergere înregistrări Aparate Vending", Toast.LENGTH_SHORT).show();
                                                break;
                                            case 2:
                                                //Operațiuni
                                                OperatiuniController operatiuniController = new OperatiuniController();
                                                operatiuniController.delete();
                                                Toast.makeText(MainApplication.getContext(), "Ștergere înregistrări Operațiuni", Toast.LENGTH_SHORT).show();
                                                break;
                                            case 3:
                                                //Mentenanțe
                                                MentenanteController mentenanteController = new MentenanteController();
                                                mentenanteController.delete();
                                                Toast.makeText(MainApplication.getContext(), "Ștergere înregistrări Mentenanțe", Toast.LENGTH_SHORT).show();
                                                break;
                                            case 4:
                                                //Detalii Mentenanțe
                                                DetaliiController detaliiController = new DetaliiController();
                                                detaliiController.delete();
                                                Toast.makeText(MainApplication.getContext(), "Ștergere înregistrări Detalii Mentenanțe", Toast.LENGTH_SHORT).show();
                                                break;
                                            case 5:
                                                //Intervenții
                                                InterventiiController interventiiController = new InterventiiController();
                                                // Intervenții and Detalii intervenții can be emptied
                                                // here, but they appear in neither the sync list nor
                                                // the sample-data list.
                                                interventiiController.delete();
                                                Toast.makeText(MainApplication.getContext(), "Ștergere înregistrări Interveții", Toast.LENGTH_SHORT).show();
                                                break;
                                            case 6:
                                                //Detalii Intervenții
                                                DetaliiInterventiiController detaliiInterventiiController = new DetaliiInterventiiController();
                                                detaliiInterventiiController.delete();
                                                Toast.makeText(MainApplication.getContext(), "Ștergere înregistrări Detalii Intervenții", Toast.LENGTH_SHORT).show();
                                                break;
                                            case 7:
                                                //Parametrii
                                                ParametriiController parametriiController = new ParametriiController();
                                                parametriiController.delete();
                                                Toast.makeText(MainApplication.getContext(), "Ștergere înregistrări Parametrii", Toast.LENGTH_SHORT).show();
                                                break;
                                            default:
                                                Toast.makeText(MainApplication.getContext(), "Nici o tabelă de golit", Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                        // Only ticked tables reach this line, so the report lists
                                        // exactly the tables whose case ran.
                                        textSync.setText(textSync.getText() + tablesList.get(n) + "\n");
                                    }
                                }
                            }
                        });
                builderDel.setNeutralButton("Renunțare", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //nimic
                    }
                });
                AlertDialog dialogDel = builderDel.create();
                dialogDel.show();
            }
        });

        btnInsSample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SyncActivity.this);
                // Six labels matched to switch cases 0 to 5. Here "Detalii" at index 4 refers to
                // the maintenance details handled by DetaliiController, and the intervention
                // tables are not offered.
                final String[] tables = new String[]{"Locații", "Aparate", "Operațiuni", "Mentenanțe", "Detalii", "Parametrii"};
                final boolean[] checkedTables = {false, false, false, false, false, false};
                final List<String> tablesList = Arrays.asList(tables);

                // As in the delete dialog, the same boolean array is both the initial checked
                // state and the selection read on confirm.
                builder.setMultiChoiceItems(tables, checkedTables, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int selectedItem, boolean isChecked) {
                        checkedTables[selectedItem] = isChecked;
                    }
                });

                builder.setCancelable(false)
                        .setTitle("Tabelele inserare date eșantion")
                        .setPositiveButton("Confirmare", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Resets the report to the sample-data heading before the loop
                                // appends one label per ticked table.
                                textSync.setText("Tabele cu date eșantion: \n");
                                // Tables are filled in index order; ticking Operațiuni and Locații
                                // runs case 0 and then case 2, so the report lists Locații before
                                // Operațiuni.
                                for (int p = 0; p < checkedTables.length; p++) {
                                    boolean selected = checkedTables[p];
                                    if (selected) {
                                        switch (p) {
                                            case 0:
                                                //Locații
                                                LocatiiController locatiiController = new LocatiiController();
                                                // Each case calls insertBulkSampleDataFromJSON on a
                                                // fresh controller; no delete call precedes it here,
                                                // so emptying a table first is left to the separate
                                                // delete dialog.
                                                locatiiController.insertBulkSampleDataFromJSON();
                                                Toast.makeText(MainApplication.getContext(), "Inserare date eșantion Locații din fișier JSON", Toast.LENGTH_SHORT).show();
                                                break;
                                            case 1:
                                                //Aparate
                                                AparateController aparateController = new AparateController();
                                                aparateController.insertBulkSampleDataFromJSON();
                                                Toast.makeText(MainApplication.getContext(), "Inserare date eșantion Aparate Vending din fișier JSON", Toast.LENGTH_SHORT).show();
                                                break;
                                            case 2:
                                                //Operațiuni
                                                OperatiuniController operatiuniController = new OperatiuniController();
                                                operatiuniController.insertBulkSampleDataFromJSON();
                                                Toast.makeText(MainApplication.getContext(), "Inserare date eșantion Operațiuni din fișier JSON", Toast.LENGTH_SHORT).show();
                                                break;
                                            case 3:
                                                //Mentenanțe
                                                MentenanteController mentenanteController = new MentenanteController();
                                                mentenanteController.insertBulkSampleDataFromJSON();
                                                Toast.makeText(MainApplication.getContext(), "Inserare date eșantion Mentenanțe din fișier JSON", Toast.LENGTH_SHORT).show();
                                                break;
                                            case 4:
                                                //Detalii de mentenanțe
                                                DetaliiController detaliiController = new DetaliiController();
                                                detaliiController.insertBulkSampleDataFromJSON();
                                                Toast.makeText(MainApplication.getContext(), "Inserare date eșantion Detalii Mentenanțe din fișier JSON", Toast.LENGTH_SHORT).show();
                                                break;
                                            case 5:
                                                //Parametrii
                                                ParametriiController parametriiController = new ParametriiController();
                                                // This case shows no toast, but Parametrii is still
                                                // appended to the report below like the other
                                                // tables.
                                                parametriiController.insertBulkSampleDataFromJSON();
                                                break;
                                            default:
                                                Toast.makeText(MainApplication.getContext(), "Nici o inserare de date eșantion", Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                        // Uses the label at the same index as the switch case,
                                        // which is why the label order and the case numbers must
                                        // stay aligned.
                                        textSync.setText(textSync.getText() + tablesList.get(p) + "\n");
                                    }
                                }
                            }
                        });

                builder.setNeutralButton("Renunțare", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //nimic
                    }
                });
                AlertDialog dialogSync = builder.create();
                dialogSync.show();

            }
        });

        /*
        * folderul principal al cardului SD (external storage) e accesabil printr-o metoda din clasa Environment
        * se creaza obiecte File pentru baza de date si pentru backup, apoi canale de citit / scris, transfer date, inchidere canale
        * */
        btnBkupSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The backup target is the root of external storage as reported by
                    // Environment; the backup path below is resolved beneath it.
                    File sd = Environment.getExternalStorageDirectory();
                    // When the storage root is not writable, nothing is opened and the toast in
                    // the else branch reports it.
                    if(sd.canWrite()) {
                        // Built from the package name. For example, if the package name were
                        // ro.talsavia.vending.techrepo, this would be
                        // /data/data/ro.talsavia.vending.techrepo/databases/TechRepo.db.
                        String currentDBPath = "/data/data/" + getPackageName() + "/databases/TechRepo.db";
                        String backupDBPath = "/backups/apps/TechRepo.db";
                        File currentDB = new File(currentDBPath);
                        // The two-argument File constructor places the path under sd; with a root
                        // of /storage/emulated/0 the target becomes
                        // /storage/emulated/0/backups/apps/TechRepo.db. No folders are created
                        // here, so if backups/apps is absent, opening the output stream throws and
                        // the catch below reports the error.
                        File backupDB = new File(sd, backupDBPath);
                        // When the database file is missing, no backup file is created and the
                        // path is reported in a toast instead.
                        if(currentDB.exists()) {
                            // Both channels are closed on leaving the block, also when a step
                            // throws.
                            try (FileChannel src = new FileInputStream(currentDB).getChannel();
                                 FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                                // Copies src.size() bytes into dst starting at position 0. Because
                                // FileOutputStream opens the target for overwriting, any earlier
                                // backup at the same path is replaced, not appended to.
                                dst.transferFrom(src, 0, src.size());
                            }
                            // Reached only after the try-with-resources block has finished and
                            // both channels are closed, so the success toast follows a completed
                            // copy call.
                            Toast.makeText(MainApplication.getContext(), "Baza de date salvată pe cardul SD în folderul " + backupDBPath, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(MainApplication.getContext(), "Baza de date " + currentDBPath + " nu există ! ", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(MainApplication.getContext(), "Nu pe se poate scrie pe cardul SD", Toast.LENGTH_SHORT).show();
                    }

                }
                catch(Exception e) {
                    // Any exception from opening, copying or closing lands here and is reduced to
                    // one generic message; the exception itself is not shown or kept.
                    Toast.makeText(MainApplication.getContext(), "Eroare backup pe card SD", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Show the Up button in the action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }
}
