/*
 * Keeps a local SQLite table of maintenance records and syncs it with a server. Each database
 * method gets the shared connection from DatabaseManager, runs one query or one transaction, and
 * closes it again before returning. getMentenanteFromServer fetches the technician's records with
 * Volley. Its success listener stores the reply in mentenanteJSONAsString and then calls
 * insertMentenanteFromServer, which reads that field, so that method depends on a completed fetch.
 * postMentenanteToServer reads every machine-joined maintenance row and its detail lines, builds
 * one JSON array and posts it. The server address, technician id and day window come from
 * ParametriiController.
 */
package ro.talsavia.vending.techrepo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.talsavia.vending.techrepo.MainApplication;

public class MentenanteController {
    private MentenanteModel mentenante = new MentenanteModel();
    /**
     * Holds the last server reply, wrapped as {"mentenante": [...]}. It is written by the fetch
     * listener and read by insertMentenanteFromServer, and stays null until a fetch has succeeded.
     */
    private String mentenanteJSONAsString;

    /**
     * Only builds the DDL text, and the caller runs it. The UNIQUE on sn_aparat allows at most one
     * maintenance row per machine. The foreign key ties each row to aparate.sn, and SQLite applies
     * it and its cascades only when foreign key support is on for the connection.
     */
    public static String createTable()
    {
        // The column order here is the order the positional INSERT ... VALUES (?,?,?,?,?,?,?)
        // statements below bind to, so reordering columns shifts every bound value in both bulk
        // loaders.
        String table= "CREATE TABLE IF NOT EXISTS `"+MentenanteModel.TABLE+"`(" +
                "`"+MentenanteModel.COL_ID+"` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`"+MentenanteModel.COL_SN_APARAT+"` INTEGER NOT NULL UNIQUE, " +
                "`"+MentenanteModel.COL_DATA_MENTENANTA+"` TEXT, " +
                "`"+MentenanteModel.COL_ORA_MENTENANTA+"` TEXT, " +
                "`"+MentenanteModel.COL_CONTOR_GENERAL+"` INTEGER NOT NULL, " +
                "`"+MentenanteModel.COL_INTERVENTIE+"` INTEGER NOT NULL DEFAULT 0 CHECK(0 OR 1), " +
                "`"+MentenanteModel.COL_OBSERVATII+"` TEXT, FOREIGN KEY (`"+MentenanteModel.COL_SN_APARAT+"`) " +
                "REFERENCES `aparate`(`sn`) ON UPDATE CASCADE ON DELETE CASCADE );";
        return table;
    }

    /**
     * Empties the table in one statement, because a null where clause matches every row.
     */
    public void delete()
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.delete(MentenanteModel.TABLE,null,null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Writes every model field, the id included, so the row takes the model's ID rather than one
     * SQLite picks. The result is the row id from SQLiteDatabase.insert, cast to int; that call
     * reports a failed insert by returning -1 rather than by throwing.
     */
    public int insert(MentenanteModel mentenante)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put(MentenanteModel.COL_ID,mentenante.getID());
        values.put(MentenanteModel.COL_SN_APARAT,mentenante.getSn_aparat());
        values.put(MentenanteModel.COL_DATA_MENTENANTA,mentenante.getData_mentenanta());
        values.put(MentenanteModel.COL_ORA_MENTENANTA,mentenante.getOra_mentenanta());
        values.put(MentenanteModel.COL_CONTOR_GENERAL,mentenante.getContor_general());
        values.put(MentenanteModel.COL_INTERVENTIE,mentenante.getInterventie());
        values.put(MentenanteModel.COL_OBSERVATII,mentenante.getObservatii());

        db.beginTransaction();
        int mentenantaID;

        try
        {
            mentenantaID = (int)db.insert(MentenanteModel.TABLE,null,values);
            db.setTransactionSuccessful();
        }
        catch (SQLException ex)
        {
            throw new Error("Nu am putut insera datele în tabela mentenante !");
        }
        finally
        {
            db.endTransaction();
        }
        DatabaseManager.getInstance().closeDatabase();
        return mentenantaID;
    }

    /**
     * Loads the bundled sample asset and appends its records with fresh ids, ignoring the ids in
     * the file. Parsing and inserting are separate steps. If the asset is missing or malformed,
     * the catch leaves the list empty or holding only the records read before the fault, and the
     * transaction then commits whatever was collected.
     */
    public void insertBulkSampleDataFromJSON()
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int lastId = 0;
        String sqlLastId = "SELECT MAX("+MentenanteModel.COL_ID+") FROM "+MentenanteModel.TABLE+";";
        // Reading the highest current id lets the sample rows continue the id sequence instead of
        // colliding with existing ids.
        Cursor c = db.rawQuery(sqlLastId, null);
        if (c != null && c.moveToFirst())
        {
            // MAX over an empty table is NULL, which getInt reads as 0, so the ids then start at
            // 1.
            lastId = c.getInt (0);
        }
        c.close();
        // A positional insert: the seven placeholders follow the column order of createTable, with
        // _id first.
        String sqlInsertDummy = "INSERT INTO "+ MentenanteModel.TABLE+" VALUES (?,?,?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sqlInsertDummy);

        ArrayList<HashMap<String, String>> sampleMentenanteList = new ArrayList<>();

        try
        {
            // Initialize a new JSONObject instance from JSON String
            final JSONObject obj = new JSONObject(loadJSONFromAsset("samples/mentenante_sample_data.json"));
            JSONArray jsonArray = obj.getJSONArray("mentenante");

            JSONObject objRec;
            for(int i = 0;i < jsonArray.length();i++)
            {
                objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<String, String>();
                record.put(MentenanteModel.COL_ID,objRec.getString(MentenanteModel.COL_ID));
                record.put(MentenanteModel.COL_SN_APARAT, objRec.getString(MentenanteModel.COL_SN_APARAT));
                record.put(MentenanteModel.COL_DATA_MENTENANTA, objRec.getString(MentenanteModel.COL_DATA_MENTENANTA));
                record.put(MentenanteModel.COL_ORA_MENTENANTA, objRec.getString(MentenanteModel.COL_ORA_MENTENANTA));
                record.put(MentenanteModel.COL_CONTOR_GENERAL, objRec.getString(MentenanteModel.COL_CONTOR_GENERAL));
                // sample records get default values for these columns
                record.put(MentenanteModel.COL_INTERVENTIE, "0");
                record.put(MentenanteModel.COL_OBSERVATII, "");
                sampleMentenanteList.add(record);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The transaction makes the batch all or nothing: an SQLException on any row rolls back
        // every row and surfaces as an Error.
        db.beginTransaction();

        try
        {
            for (int i = 0; i < sampleMentenanteList.size(); i++)
            {
                HashMap<String, String> mentenanta = sampleMentenanteList.get(i);
                // Ids continue after the current maximum in list order: with lastId 7 and three
                // records, the bound ids are 8, 9 and 10.
                int idSugerat=lastId+1+i;
                statement.clearBindings();
                statement.bindLong(1, idSugerat);
                // Values are bound as text; the INTEGER columns turn numeric text into integers
                // through SQLite type affinity.
                statement.bindString(2, String.valueOf(mentenanta.get(MentenanteModel.COL_SN_APARAT)));
                statement.bindString(3, mentenanta.get(MentenanteModel.COL_DATA_MENTENANTA));
                statement.bindString(4, mentenanta.get(MentenanteModel.COL_ORA_MENTENANTA));
                statement.bindString(5, String.valueOf(mentenanta.get(MentenanteModel.COL_CONTOR_GENERAL)));
                statement.bindString(6, String.valueOf(mentenanta.get(MentenanteModel.COL_INTERVENTIE)));
                statement.bindString(7, mentenanta.get(MentenanteModel.COL_OBSERVATII));
                statement.executeInsert();
            }
            db.setTransactionSuccessful();
        }
        catch (SQLException ex)
        {
            throw new Error("Nu am putut insera datele de test în tabela mentenante !");
        }
        finally
        {
            db.endTransaction();
            statement.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Reads the whole asset as UTF-8 text in one read, sized by available(). If opening or reading
     * fails, it prints the stack trace and returns null.
     */
    public String loadJSONFromAsset(String file)
    {
        String json = null;
        try
        {
            InputStream is = MainApplication.getContext().getAssets().open(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return json;
    }

    //obtinem mentenanta din baza de date
    public HashMap<String, String> getMentenanta(int id)
    {
        HashMap<String, String> mentenanta = new HashMap<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The inner joins mean that a maintenance row whose machine or location is missing returns
        // nothing. zile is the whole number of days since data_mentenanta: a julianday difference
        // of 12.7 casts to 12, and a date julianday cannot parse gives null.
        String selectSQL = "SELECT DISTINCT mentenante._id, locatii.nume, locatii.localitate, sn_aparat, cod, data_mentenanta, ora_mentenanta, " +
                "CAST(julianday('now')-julianday(mentenante.data_mentenanta) AS INT) AS zile , contor_general " +
                "FROM mentenante INNER JOIN aparate ON aparate.sn=mentenante.sn_aparat INNER JOIN locatii ON locatii._id=aparate.id_locatie WHERE mentenante._id = "+id+" LIMIT 1;";

        Cursor c = db.rawQuery(selectSQL, null);
        // LIMIT 1 makes this loop run at most once, and callers get an empty map when no row
        // matches.
        if (c.moveToFirst())
        {
            do
            {
                // The keys are display names chosen here, not column names, so callers must use
                // these exact strings.
                mentenanta.put("id", Integer.toString(c.getInt(0)));
                mentenanta.put("locatia", c.getString(1));
                mentenanta.put("localitate", c.getString(2));
                mentenanta.put("sn_aparat", c.getString(3));
                mentenanta.put("cod_aparat", c.getString(4));
                mentenanta.put("data_mentenanta", c.getString(5));
                mentenanta.put("ora_mentenanta", c.getString(6));
                mentenanta.put("zile_mentenanta", c.getString(7));
                mentenanta.put("contor", Integer.toString(c.getInt(8)));
            }
            while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return mentenanta;
    }

    //setează data curentă pentru mentenanta selectată
    public void updateToNow(int id, String dataCrt, String oraCrt)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // dataCrt must be in a form julianday understands, such as YYYY-MM-DD, or this row's day
        // counts come out null in getMentenanta and getTotalMentenanteInTermen. An id that matches
        // no row updates nothing and raises nothing.
        String sqlUpdate = "UPDATE mentenante SET  data_mentenanta=?, ora_mentenanta=? WHERE _id="+id+";";
        db.beginTransaction();
        try
        {
            // The date and time go through placeholders; only the id is pasted into the SQL text.
            db.execSQL(sqlUpdate, new Object[]{dataCrt, oraCrt});
            db.setTransactionSuccessful();
        }
        catch (SQLException ex)
        {
            throw new Error("Nu am putut actualiza data și ora curentă în tabela mentenante !");
        }
        finally
        {
            db.endTransaction();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    //setează tipul mentenanței
    public void updateTipMentenanta(int id,int tip,String obs)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // tip is written as quoted text, and the INTEGER column stores it as a number through type
        // affinity. Only obs is bound through a placeholder.
        String sqlUpdate = "UPDATE mentenante SET  interventie='"+tip+"', observatii=? WHERE _id="+id+";";
        db.beginTransaction();
        try
        {
            db.execSQL(sqlUpdate, new Object[]{obs});
            db.setTransactionSuccessful();
        }
        catch (SQLException ex)
        {
            throw new Error("Nu am putut seta mentenanța !");
        }
        finally
        {
            db.endTransaction();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    //setează contorul general înregistrat la mentenantă
    public void updateContor(int id, int contorNou)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Overwrites the stored reading without comparing it to the old one; ultimulContor later
        // reports the larger of this value and the machine's filler counter.
        String sqlUpdate = "UPDATE mentenante SET  contor_general="+contorNou+" WHERE _id="+id+";";
        db.beginTransaction();
        try
        {
            db.execSQL(sqlUpdate);
            db.setTransactionSuccessful();
        }
        catch (SQLException ex)
        {
            throw new Error("Nu am putut actualiza contorul în tabela mentenante !");
        }
        finally
        {
            db.endTransaction();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns the higher of two readings for a machine: the largest contor_general among its
     * maintenance rows and the largest contor_filler in aparate. MAX over no rows reads as 0, so a
     * machine with no rows in either table gives 0. Example: 1200 from maintenance and 1350 from
     * filler gives 1350.
     */
    public int ultimulContor(long sn)
    {
        int contor;
        int contorTehnician=0;
        int contorFiller=0;

        String sqlMaxContorTehnician = "SELECT MAX(contor_general) FROM mentenante WHERE sn_aparat="+sn+";";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cT = db.rawQuery(sqlMaxContorTehnician, null);
        if (cT != null && cT.moveToFirst())
        {
            contorTehnician = cT.getInt(0);
        }
        cT.close();

        String sqlMaxContorFiller = "SELECT MAX(contor_filler) FROM aparate WHERE sn="+sn+";";
        Cursor cA = db.rawQuery(sqlMaxContorFiller, null);
        if (cA != null && cA.moveToFirst())
        {
            contorFiller = cA.getInt(0);
        }
        cA.close();

        if( contorFiller > contorTehnician)
        {
            contor = contorFiller;
        }
        else
        {
            contor = contorTehnician;
        }
        DatabaseManager.getInstance().closeDatabase();
        return contor;
    }

    /**
     * Builds the endpoint from the stored app_url, app_dir and tehnician_id and sends a POST with
     * no body. The method returns at once. Volley runs the listeners later on the main thread,
     * which is why they can show Toasts.
     */
    public void getMentenanteFromServer()
    {
        ParametriiController parametrii = new ParametriiController();
        String domeniu = parametrii.getValoare("app_url");
        String dir = parametrii.getValoare("app_dir");
        String tehnician = parametrii.getValoare("tehnician_id");
        // techID travels in the query string exactly as stored, even though the request is a POST.
        final String url =  domeniu+dir+"getMentenanteTehnician.php?techID="+tehnician;

        // A queue for this request alone; its listeners stop it once the answer is in.
        final RequestQueue queue = Volley.newRequestQueue(MainApplication.getContext());
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                        // The server sends a bare array. Wrapping it under the key mentenante
                        // gives the same shape as the sample asset, which is the shape
                        // insertMentenanteFromServer parses.
                        mentenanteJSONAsString = "{\"mentenante\":"+response+"}";
                        insertMentenanteFromServer();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                error.printStackTrace();
                Toast.makeText(MainApplication.getContext(),"Eroare preluare mentenanțe de pe Server",Toast.LENGTH_LONG).show();
            }
        });
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }
    /**
     * Parses mentenanteJSONAsString and inserts each record in one transaction, keeping the ids
     * the server sent. If it is called before any fetch has succeeded, the field is null, so
     * parsing fails inside the catch and the insert loop has nothing to do.
     */
    public void insertMentenanteFromServer()
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // tmpID ends as the highest id seen in the reply, and it is the base for the ids given to
        // records that lack one.
        int tmpID = 0;

        String sqlInsertMentenante = "INSERT INTO " + MentenanteModel.TABLE + " VALUES (?,?,?,?,?,?,?);";
        SQLiteStatement statement = db.compileStatement(sqlInsertMentenante);

        ArrayList<HashMap<String, String>> sampleMentenanteList = new ArrayList<>();
        try {
            // Initialize a new JSONObject instance from JSON String
            final JSONObject obj = new JSONObject(mentenanteJSONAsString);
            JSONArray jsonArray = obj.getJSONArray("mentenante");

            JSONObject objRec;
            for (int i = 0; i < jsonArray.length(); i++) {
                objRec = jsonArray.getJSONObject(i);
                HashMap<String, String> record = new HashMap<String, String>();
                record.put(MentenanteModel.COL_ID, objRec.getString(MentenanteModel.COL_ID));
                record.put(MentenanteModel.COL_SN_APARAT, objRec.getString(MentenanteModel.COL_SN_APARAT));
                record.put(MentenanteModel.COL_DATA_MENTENANTA, objRec.getString(MentenanteModel.COL_DATA_MENTENANTA));
                record.put(MentenanteModel.COL_ORA_MENTENANTA, objRec.getString(MentenanteModel.COL_ORA_MENTENANTA));
                record.put(MentenanteModel.COL_CONTOR_GENERAL, objRec.getString(MentenanteModel.COL_CONTOR_GENERAL));
                record.put(MentenanteModel.COL_INTERVENTIE, objRec.getString(MentenanteModel.COL_INTERVENTIE));
                record.put(MentenanteModel.COL_OBSERVATII, objRec.getString(MentenanteModel.COL_OBSERVATII));
                sampleMentenanteList.add(record);
                if (tmpID < objRec.getInt(MentenanteModel.COL_ID)) {
                    tmpID = objRec.getInt(MentenanteModel.COL_ID);
                }
            }
        } catch (Exception e) {
            // Records parsed before the fault stay in the list and are still inserted below.
            e.printStackTrace();
            Toast.makeText(MainApplication.getContext(), "Eroare lista mentenanțe ", Toast.LENGTH_LONG).show();
        }

        // Shows how many records were parsed, before any is inserted. That count can be larger
        // than what is stored if the batch rolls back.
        Toast.makeText(MainApplication.getContext(), "Mentenanțe de inserat "+sampleMentenanteList.size(), Toast.LENGTH_SHORT).show();

        // Rows whose _id or sn_aparat already exist locally make executeInsert throw. The
        // transaction then ends without success, so no row of the batch is kept, and a Toast says
        // so.
        db.beginTransaction();

        try {
            for (int i = 0; i < sampleMentenanteList.size(); i++) {
                HashMap<String, String> mentenanta = sampleMentenanteList.get(i);
                statement.clearBindings();
                int k = Integer.parseInt(String.valueOf(mentenanta.get(MentenanteModel.COL_ID)));
                // Example: ids 5, 0, 9, 0 leave tmpID at 9, so the two zero ids become 10 and 11,
                // in list order.
                if (k > 0) {
                    statement.bindString(1, String.valueOf(mentenanta.get(MentenanteModel.COL_ID)));
                } else {
                    // records without a server id get one after the highest received id
                    tmpID++;
                    statement.bindString(1, String.valueOf(tmpID));
                }
                statement.bindString(2, String.valueOf(mentenanta.get(MentenanteModel.COL_SN_APARAT)));
                statement.bindString(3, mentenanta.get(MentenanteModel.COL_DATA_MENTENANTA));
                statement.bindString(4, mentenanta.get(MentenanteModel.COL_ORA_MENTENANTA));
                statement.bindString(5, String.valueOf(mentenanta.get(MentenanteModel.COL_CONTOR_GENERAL)));
                statement.bindString(6, String.valueOf(mentenanta.get(MentenanteModel.COL_INTERVENTIE)));
                statement.bindString(7, mentenanta.get(MentenanteModel.COL_OBSERVATII));
                statement.executeInsert();
            }
            db.setTransactionSuccessful();
            Toast.makeText(MainApplication.getContext(), "Mentenanțe inserate în baza de date locală", Toast.LENGTH_LONG).show();
        } catch (SQLException ex) {
            Toast.makeText(MainApplication.getContext(), "Nu am putut insera mentenanțele de pe Server !", Toast.LENGTH_LONG).show();
        } finally {
            db.endTransaction();
            statement.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Collects every local maintenance row joined to its machine, newest id first, attaches its
     * detalii rows, and posts the whole set as one JSON array. All database reads finish, and the
     * connection is closed, before the request is queued.
     */
    public void postMentenanteToServer()
    {
        //1. Introducem parametrii
        ParametriiController parametrii = new ParametriiController();
        String domeniu = parametrii.getValoare("app_url");
        String dir = parametrii.getValoare("app_dir");
        String tehnician = parametrii.getValoare("tehnician_id");
        String termen = parametrii.getValoare("mentenante_zile");
        final String url =  domeniu+dir+"setMentenante.php?techID="+tehnician;

        //2. Generăm JSONArray pentru mentenante
        final JSONArray jsonMentenante = new JSONArray();

        //3. JSON keys implicite
        final String keyOra = "ora_mentenanta";
        final String keyObservatii = "observatii";
        final String keyDescriere = "descriere";
        final String keyDetalii = "detalii";

        //4. Parsare mentenanțe pentru trimitere la server
        String sqlSelectMentenante = "SELECT _id, cod, contor_general, id_locatie, " +
                MentenanteModel.COL_DATA_MENTENANTA+", " + MentenanteModel.COL_ORA_MENTENANTA+", " +
                "DATE(julianday("+MentenanteModel.COL_DATA_MENTENANTA+")+"+termen+") AS data_urmatoarei_mentenante " +
                ", "+MentenanteModel.COL_INTERVENTIE+", " +MentenanteModel.COL_OBSERVATII+" "+
                "FROM aparate INNER JOIN "+MentenanteModel.TABLE+" ON sn="+MentenanteModel.COL_SN_APARAT+" " +
                "ORDER BY "+MentenanteModel.COL_ID+" DESC;";

        // Details are read for one maintenance row at a time, by id_mentenanta. keyDetalii names
        // both the table and the JSON key, and keyDescriere names both the column and the JSON
        // key.
        String sqlDetalii = "SELECT cod_operatiune, "+keyDescriere+" FROM "+keyDetalii+" " +
                "WHERE id_mentenanta=?;";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The inner join on sn keeps only maintenance rows whose machine exists in aparate.
        // data_urmatoarei_mentenante adds termen days to the maintenance date: with termen 30 it
        // is the date 30 days later, in YYYY-MM-DD form.
        Cursor c = db.rawQuery(sqlSelectMentenante, null);

        if (c != null && c.moveToFirst())
        {
            do {
                JSONObject jsonMentenanta = new JSONObject();
                JSONArray jsonDetalii = new JSONArray();
                // The column indexes follow the select list: _id, cod, contor_general, id_locatie,
                // date, time, next date, interventie, observatii.
                int mID = c.getInt(0);
                long mCod = c.getLong(1);
                int mContor = c.getInt(2);
                int mIdLocatia = c.getInt(3);
                String mData = c.getString(4);
                String mOra = c.getString(5);
                // termen is pasted into the SQL, so it must be a plain number.
                String mDataUrmatoare = c.getString(6);
                int mInterventie = c.getInt(7);
                String mObservatii = c.getString(8);
                // Blank or missing notes are replaced by the fixed default text, so every entry
                // sent carries non-empty observatii.
                if(mObservatii!=null){mObservatii=mObservatii.trim();}
                if(mObservatii==null || mObservatii.length()==0){mObservatii="mentenanta programata din TechRepo";}
                // A JSONException drops only this maintenance from the array, and the loop goes on
                // with the next row.
                try
                {
                    //parsam detaliile mentenantei
                    Cursor cursorDetalii = db.rawQuery(sqlDetalii, new String[]{String.valueOf(mID)});
                    if (cursorDetalii != null && cursorDetalii.moveToFirst())
                    {
                        do {
                            JSONObject jsonDetaliu = new JSONObject();
                            jsonDetaliu.put("cod_operatiune", cursorDetalii.getString(0));
                            jsonDetaliu.put(keyDescriere, cursorDetalii.getString(1));
                            jsonDetalii.put(jsonDetaliu);

                        } while (cursorDetalii.moveToNext());
                    }

                    cursorDetalii.close();

                    //construim mentenanta cu detalii
                    jsonMentenanta.put("id",mID);
                    jsonMentenanta.put("cod_aparat",mCod);
                    jsonMentenanta.put("contor_general",mContor);
                    jsonMentenanta.put("id_locatie",mIdLocatia);
                    jsonMentenanta.put(MentenanteModel.COL_DATA_MENTENANTA,mData);
                    jsonMentenanta.put(keyOra,mOra);
                    jsonMentenanta.put("data_urmatoarei_mentenante",mDataUrmatoare);
                    jsonMentenanta.put(MentenanteModel.COL_INTERVENTIE,mInterventie);
                    jsonMentenanta.put(keyObservatii,mObservatii);
                    // The detalii key is added only when the row has detail lines, so rows without
                    // details carry no such key.
                    if(jsonDetalii.length()>0) {try {jsonMentenanta.put(keyDetalii, jsonDetalii);}catch (Exception ex) {}}
                    jsonMentenante.put(jsonMentenanta);

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(MainApplication.getContext(),"Eroare generare JSON mentenanța",Toast.LENGTH_LONG).show();
                }
            }
            while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();

        //5. Request
        // A queue for this request alone; its listeners stop it once the answer is in.
        final RequestQueue requestQueue = Volley.newRequestQueue(MainApplication.getContext());
        // JsonArrayRequest sends jsonMentenante as the body and expects a JSON array back. A reply
        // that does not parse as an array reaches the error listener instead.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, url, jsonMentenante, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                requestQueue.stop();
                // Shows the server's reply array as raw text.
                Toast.makeText(MainApplication.getContext(),response.toString(),Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                error.printStackTrace();
                Toast.makeText(MainApplication.getContext(),"Eroare încărcare mentenanțe pe Server",Toast.LENGTH_LONG).show();
            }
        });

        requestQueue.add(jsonArrayRequest);
        // This shows as soon as the request is queued, before the server answers. The reply, or
        // the failure, is shown by the listeners above.
        Toast.makeText(MainApplication.getContext(),"Încărcate mentenanțe pe Server finalizată!",Toast.LENGTH_LONG).show();
    }

    /**
     * Counts the rows whose whole-day age is at most the mentenante_zile value. Example: with
     * termen 30, a row dated 10 days ago (zile 10) is counted and one dated 31 days ago is not.
     * Rows with a null or unparsable date give null zile, fail the comparison and are left out.
     */
    public int getTotalMentenanteInTermen()
    {
        int totalMentenanteInTermen = 0;
        ParametriiController parametrii = new ParametriiController();
        String termen = parametrii.getValoare("mentenante_zile");
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String selectSQL = "SELECT COUNT(_id) AS total_mentenante_in_termen  FROM (SELECT _id, CAST(julianday('now')-julianday(data_mentenanta) AS INT) AS zile  FROM mentenante ORDER BY ZILE ASC) AS m  WHERE zile <="+termen+";";

        Cursor c = db.rawQuery(selectSQL, null);
        // COUNT always yields exactly one row, so this loop runs once.
        if (c.moveToFirst())
        {
            do
            {
                totalMentenanteInTermen = c.getInt(0);
            }
            while (c.moveToNext());
        }
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return totalMentenanteInTermen;
    }
}
