/*
 * Grants admin rights for the running app. If MainApplication already reports admin access, the
 * screen only shows a toast. Otherwise it shows a password dialog, hashes the entry with MD5 and
 * compares it with the stored app_admin_parola parameter. A match sets the application-wide admin
 * flag, which ConfigActivity later reads to decide whether its parameter edit button is visible.
 */
package ro.talsavia.vending.techrepo.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ro.talsavia.vending.techrepo.MainApplication;
import ro.talsavia.vending.techrepo.R;
import ro.talsavia.vending.techrepo.database.ParametriiController;

/**
 * The stored password is read once in onCreate and captured by the dialog listener, so a change to
 * the parameter while the dialog is open is not seen until the activity is recreated.
 */
public class AccesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // setare content
        setContentView(R.layout.activity_acces);

        // acces la parametri din baza de date
        final ParametriiController parametrii = new ParametriiController();

        // verificare acces admin  - prin parola admin
        if ( MainApplication.isAdminAcces() ) {

            // este acces
            Toast.makeText(MainApplication.getContext(), " Acces admin este deja acordat!", Toast.LENGTH_LONG).show();

        } else {

            // solicitare acces
            // info
            Toast.makeText(MainApplication.getContext(), " Fără acces admin !", Toast.LENGTH_LONG).show();

            // citire parola aplicatie
            final String parolaAplicatie = parametrii.getValoare("app_admin_parola").toString().trim();


            /** prezentare dialog ce solicită parola - implicit fara acces admin*/

            // LayoutInflater
            LayoutInflater promptsView = LayoutInflater.from(this);

            // dialogul va fi afisat prin layout-ul pass_dialog
            final View view = promptsView.inflate(R.layout.pass_dialog, null);

            // dialog builder
            final android.app.AlertDialog.Builder alertAccesDialogBuilder = new android.app.AlertDialog.Builder(this);
            // The inflated pass_dialog view becomes the dialog body, so the EditText looked up
            // from it below is the field the user types into.
            alertAccesDialogBuilder.setView(view);

            final EditText editPass = (EditText) view
                    .findViewById(R.id.editPass);


            // setCancelable(false) stops the back key and outside taps from closing the dialog, so
            // it ends only through one of the two buttons.
            alertAccesDialogBuilder.setCancelable(false)
                    .setTitle("Autentificare")
                    .setMessage("Parola admin(istrator):")
                    .setPositiveButton("Confirm",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,int id) {

                                    // citire si codificare parola
                                    final String parolaIntrodusa = editPass.getText().toString().trim();
                                    // Leading and trailing spaces are dropped, then the entry is
                                    // hashed, so access is granted only when the stored parameter
                                    // holds exactly the text md5 returns for the typed password.
                                    final String parolaCriptata = MainApplication.md5(parolaIntrodusa);

                                    // verificare introducere a parolei
                                    if( parolaCriptata.equals(parolaAplicatie) ){

                                        // acces acordat
                                        MainApplication.setAdminAcces(true);
                                        // The flag lives in MainApplication, so it outlasts this
                                        // activity, and reopening the screen then takes the
                                        // already-granted branch.
                                        Toast.makeText(MainApplication.getContext(), " Drept acces admin acordat!", Toast.LENGTH_LONG).show();

                                    } else {

                                        // acces respins
                                        Toast.makeText(MainApplication.getContext(), " Parola incorectă!", Toast.LENGTH_LONG).show();

                                        // inchidere dialog
                                        dialog.cancel();
                                    }
                                }
                            })
                    .setNegativeButton("Renunț",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,int id) {
                                    // Cancelling leaves the admin flag unchanged, so access stays
                                    // denied until a correct password is confirmed.
                                    dialog.cancel();
                                }
                            });

            // creare dialog
            android.app.AlertDialog alert = alertAccesDialogBuilder.create();

            // afisare dialog
            alert.show();
        }
    }
}
