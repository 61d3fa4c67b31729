/*
 * Runs one request against the app's SQLite database. processa splits the request text on
 * Constantes.BARRA_CHAR_179 into positional fields and, by the numeric request type, turns them
 * into a raw statement, a bound select, an insert, update, delete, table query, stored procedure,
 * compaction, backup or print job. Every database call opens its own DataBaseHelper in
 * try-with-resources and writes its outcome to numero_resposta: a row count, an inserted row id,
 * an affected row count, 0 for plain success, or -1 on a caught error. The returned string is
 * either row data formatted by geraString or an error message, so callers read numeroResposta()
 * after processa to tell them apart.
 */
package br.com.alnerel.dataserver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcessaComandoSQL {
    /**
     * Field value that stringArgumento and matrizArgumento treat like null or empty, and that
     * processaStoreProcedure drops when it is the last field.
     */
    private final String FIMSTR = "\\0";
    private final int ERRO_SQL = -1;
    private final int LIMIT = -1;
    private final int POS_ZERO = 0;
    private final int POS_HUM = 1;
    /**
     * Outcome of the latest call, overwritten by each operation: row count for reads, row id for
     * inserts, affected rows for update and delete, 0 for other successes, ERRO_SQL on a caught
     * error; types 100 and 101 copy it from PrintText.
     */
    private int numero_resposta = 0;
    /**
     * Comma-joined column names from the last read that returned at least one row; types 60 and 70
     * prepend it, so after a read with no rows it holds an older value or stays empty.
     */
    private String nomeColunas = "";
    /**
     * Free id chosen by type 40 when its first where argument holds the %1$s placeholder; it stays
     * -1 otherwise.
     */
    private int id_free = -1;
    /**
     * Written into the id_dispositivo column only by type 40 updates on the comanda table.
     */
    private String id_dispositivo = "";
    private final Context context;

    public ProcessaComandoSQL(Context context) {
        this.context = context;
    }
    public int id_Free() { return id_free; }
    public int numeroResposta() {
        return numero_resposta;
    }
    public void id_Dispositivo(String id) { id_dispositivo = id; }
    public String processa(String cmd_sql, int tipo_consulta) {
        String resposta = "";
        // A limit of -1 keeps trailing empty fields, so each type finds its arguments at fixed
        // positions; a type that reads tmp[1] or later needs that many fields or the indexing
        // throws.
        String[] tmp = cmd_sql.split(Constantes.BARRA_CHAR_179, LIMIT); // Argumentos
        switch(tipo_consulta) {
            // These types return before any of the field parsing below.
            case 90 -> { return compactarDataBase(); }
            case 110 -> { return Id_Dispositivo.id_disp(context); }
            case 120 -> { return backupDB(); }
            case 100, 101 -> { return imprimeTexto(tmp, tipo_consulta); }
        }
        String sql = "";
        try {
            sql = tmp[POS_ZERO].trim(); // comandoSQL ou nome_tabela
        } catch(Exception e) { sql = ""; }
        // Type 2 carries its bind values in tmp[1], separated by Constantes.SEP_CHAR_178.
        String[] selectionArgs = (tipo_consulta == 2) ? matrizArgumento(tmp[POS_HUM]) : null; // Select SQL[1]
        ContentValues valores = null;
        String whereClause = null;
        String nullColumnHack = null;
        String[] whereArgs = null;
        String[] colunas = null; // Query..........[1]
        String groupBy = null; // Query..............[4]
        String having = null;  // Query..............[5]
        String orderBy = null; // Query..............[6]
        // For insert and update, tmp[1] holds the column names and tmp[2] the values, both split
        // on Constantes.SEP_CHAR_178; the later fields are optional and become null when empty,
        // "null" or FIMSTR.
        if (tipo_consulta == 3) { // Insert
            valores = arranjaContentValues(tmp[POS_HUM], tmp[2]);
            nullColumnHack = stringArgumento(tmp[3]);
        }
        if (tipo_consulta == 4 || tipo_consulta == 40) { // Update
            valores = arranjaContentValues(tmp[POS_HUM],tmp[2]);
            whereClause = stringArgumento(tmp[3]);
            whereArgs = matrizArgumento(tmp[4]);
        }
        if (tipo_consulta == 5) { // Delete
            whereClause = stringArgumento(tmp[POS_HUM]);
            whereArgs = matrizArgumento(tmp[2]);
        }
        if (tipo_consulta == 7 || tipo_consulta == 70) { // Select
            whereArgs = matrizArgumento(tmp[POS_HUM]);
        }
        if (tipo_consulta == 8) { // Query
            colunas = matrizArgumento(tmp[POS_HUM]);
            whereClause = stringArgumento(tmp[2]);
            whereArgs = matrizArgumento(tmp[3]);
            groupBy = stringArgumento(tmp[4]);
            having = stringArgumento(tmp[5]);
            orderBy = stringArgumento(tmp[6]);
        }
        // Type 40 claims a free record: when whereArgs[0] carries %1$s, the rest of that text
        // names the free-flag column and the id is looked up instead of sent. Example: whereClause
        // "cd_produto = ?" and whereArgs[0] "id_free%1$s" give nome_campo "cd_produto",
        // nome_id_free "id_free", whereArgs[0] the found id and whereClause "cd_produto = ? AND
        // id_free = 0".
        if (tipo_consulta == 40 && whereArgs != null) {
            if (whereArgs[POS_ZERO].contains("%1$s")) {
                // whereClause must contain '=' here, because the key column is taken as the text
                // before the first '='.
                String nome_campo = whereClause.substring(0, whereClause.indexOf("=")).trim();
                String nome_id_free = whereArgs[POS_ZERO].replace("%1$s","").trim();
                whereArgs[POS_ZERO] = String.valueOf(id_free = BuscaIdFree(sql, nome_campo, nome_id_free));
                String whereAcrescentar = " AND " + nome_id_free;
                // The flag condition is added only once; a clause that already holds " AND " plus
                // the flag column is left as sent.
                if (! whereClause.contains(whereAcrescentar)) {
                    whereClause += whereAcrescentar + " = 0";
                }
                // valores is not null here, because arranjaContentValues returns an empty
                // ContentValues when it fails.
                if (sql.equalsIgnoreCase("comanda")) {
                    valores.put("id_dispositivo", id_dispositivo);
                }
            }
        }
        switch(tipo_consulta) {
            case   1: { // comandoSQL
                // A trigger body holds its own semicolons, so it is not split; only a leading DROP
                // TRIGGER statement, up to the first ';', runs on its own first.
                if (sql.toUpperCase().contains("CREATE TRIGGER ")) {
                    if (sql.substring(0,12).equalsIgnoreCase("DROP TRIGGER")) {
                        int pos_p_v = sql.indexOf(";");
                        executaSql(sql.substring(0,pos_p_v));
                        sql = sql.substring(pos_p_v + 1);
                    }
                    resposta = executaSql(sql);
                } else if (sql.contains(";") && sql.length() > sql.indexOf(";") + 1) {
                    resposta = execMultiComandos(sql);
                } else {
                    resposta = executaSql(sql);
                }
            }
            break;
            case   2: { // Select...
                resposta = executaSql(sql, selectionArgs);
            }
            break;
            case   3: { // Insert......
                resposta = executaInsert(sql, valores,nullColumnHack);
            }
            break;
            case 4, 40: { // Update......
                resposta = executaUpdate(sql, valores, whereClause, whereArgs); // 40 UpdateFreeId
            }
            break;
            case   5: { // Delete......
                resposta = executaDelete(sql, whereClause, whereArgs);
            }
            break;
            case 6, 7: { // Consulta simples na tabela (Com multiplos campos); 7 lerDados
                resposta = lerDados(sql, whereArgs);
            }
            break;
            // lerDados fills nomeColunas through geraString, so the names are read only after it
            // returns.
            case 60,70: { // Consulta simples, retorna o nome dos campos e depois os dados.
                resposta = lerDados(sql, whereArgs);
                resposta = nomeColunas + Constantes.SEP_CHAR_179 + resposta;
            }
            break;
            case   8: { // query
                resposta = lerDados(sql, colunas, whereClause, whereArgs, groupBy, having, orderBy);
            }
            break;
            case   9: { // StoreProcedure ou cmdSQL
                resposta = processaStoreProcedure(tmp);
            }
            break;
        }
        return resposta;
    }

    /**
     * Pairs column names with values. Missing values are padded with empty strings, extra values
     * are ignored, and any exception, such as a null argument, yields an empty ContentValues.
     * Example: fields a,b,c with values 1,2 give a=1, b=2, c="".
     */
    private ContentValues arranjaContentValues(String strCampos, String strValores) {
        ContentValues valores = new ContentValues();
        try {
            String[] campos = strCampos.split(Constantes.SEP_CHAR_178, LIMIT);
            String[] valoresCampos = strValores.split(Constantes.SEP_CHAR_178, LIMIT);
            if (campos.length > valoresCampos.length) {
                valoresCampos = preencheMatriz(campos.length,valoresCampos);
            }
            valores = preencheContentValues(campos,valoresCampos);
        } catch (Exception e) { }
        return valores;
    }
    /**
     * valoresCampos needs at least campos.length entries; the public executaInsert and
     * executaUpdate overloads pass their arrays straight here without padding.
     */
    private ContentValues preencheContentValues(String[] campos, String[] valoresCampos) {
        ContentValues valores = new ContentValues();
        for (int i = 0; i < campos.length; i++) {
            valores.put(campos[i], valoresCampos[i]);
        }
        return valores;
    }
    private String[] preencheMatriz(int imax,String[] valoresCampos) {
        String[] matriz = new String[imax];
        int i;
        for(i = 0; i < valoresCampos.length; i++) {
            matriz[i] = valoresCampos[i];
        }
        for (int j = i; j < imax; j++) {
            matriz[j] = "";
        }
        return matriz;
    }
    /**
     * Trims the text, and maps "null" in any case, empty text, FIMSTR or a null argument to null;
     * the returned text keeps its case, because only the test is lowercased.
     */
    private String stringArgumento(String arg) {
        try {
            arg = arg.trim();
            if (diferente_null_empty_fimstr(arg.toLowerCase())) {
                return arg;
            }
        } catch (Exception e) { }
        return null;
    }
    /**
     * Same test as stringArgumento, then a split on Constantes.SEP_CHAR_178 that keeps empty
     * items, so a field without the separator gives a one-element array.
     */
    private String[] matrizArgumento(String arg) {
        try {
            arg = arg.trim();
            if (diferente_null_empty_fimstr(arg.toLowerCase())) {
                return arg.split(Constantes.SEP_CHAR_178, LIMIT);
            }
        } catch (Exception e) { }
        return null;
    }
    private boolean diferente_null_empty_fimstr(String arg) {
        return !arg.equals("null") && !arg.equals("") && !arg.equals(FIMSTR);
    }
    public String executaInsert(String tableName, String[] campos, String[] valores, String nullColumnHack) {
        ContentValues initialValues = preencheContentValues(campos, valores);
        return executaInsert(tableName, initialValues, nullColumnHack);
    }
    /**
     * Returns "" on success with the new row id in numero_resposta, or the error text with
     * numero_resposta set to ERRO_SQL.
     */
    private String executaInsert(String tableName, ContentValues initialValues, String nullColumnHack) {
        String erro = "";
        try (DataBaseHelper dbh = new DataBaseHelper(context)) {
            dbh.openDataBase(0);
            numero_resposta = (int) dbh.insert(tableName, initialValues, nullColumnHack);
        } catch (SQLiteException e) {
            erro = "Error Insert: " + e.getMessage();
            numero_resposta = ERRO_SQL;
        }
        return erro;
    }
    public String executaUpdate(String tableName, String[] campos, String[] valores, String whereClause, String[] whereArgs) {
        ContentValues initialValues = preencheContentValues(campos, valores);
        return executaUpdate(tableName, initialValues, whereClause, whereArgs);
    }
    private String executaUpdate(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        String erro = "";
        try (DataBaseHelper dbh = new DataBaseHelper(context)) {
            dbh.openDataBase(0);
            numero_resposta = dbh.update(tableName, values, whereClause, whereArgs);
        } catch (SQLiteException e) {
            erro = "Error Update: " + e.getMessage();
            numero_resposta = ERRO_SQL;
        }
        return erro;
    }
    /**
     * Returns "" on success with the affected row count in numero_resposta, or the error text with
     * ERRO_SQL.
     */
    public String executaDelete(String tableName, String whereClause, String[] whereArgs) {
        String erro = "";
        try (DataBaseHelper dbh = new DataBaseHelper(context)) {
            dbh.openDataBase(0);
            numero_resposta = dbh.delete(tableName, whereClause, whereArgs);
        } catch (SQLiteException e) {
            erro = "Error Delete: " + e.getMessage();
            numero_resposta = ERRO_SQL;
        }
        return erro;
    }
    private String executaSql(String sql_mode) {
        String erro = "";
        sql_mode = sql_mode.trim();
        if (sql_mode.regionMatches(true, POS_ZERO, "SELECT", 0, 6)) {
            return lerDados(sql_mode, null);
        }
        if (sql_mode.regionMatches(true, POS_ZERO, "PRAGMA", 0, 6) && !sql_mode.contains("=")) {
            return lerDados(sql_mode, null);
        }
        try (DataBaseHelper dbh = new DataBaseHelper(context)) {
            dbh.openDataBase(0);
            dbh.executaSql(sql_mode);
            numero_resposta = 0;
        } catch (SQLiteException e) {
            numero_resposta = ERRO_SQL;
            erro = "Error Sql: " + e.getMessage();
        }
        return erro;
    }
    private String executaSql(String sql_mode, Object[] bindArgs) {
        String erro = "";
        sql_mode = sql_mode.trim();
        if (sql_mode.regionMatches(true, POS_ZERO, "SELECT", 0, 6)) {
            String[] strSelect = (bindArgs != null) ? Oper_String.matrizObjectToString(bindArgs) : null;
            return lerDados(sql_mode,strSelect);
        }
        try (DataBaseHelper dbh = new DataBaseHelper(context)) {
            dbh.openDataBase(0);
            dbh.executaSql(sql_mode, bindArgs);
            numero_resposta = 0;
        } catch (SQLiteException e) {
            numero_resposta = ERRO_SQL;
            erro = "Error Sql (bindArgs): " + e.getMessage();
        }
        return erro;
    }

    /**
     * Runs the statements in order and stops at the first error, returning its message. A SELECT
     * ends the run and returns its rows, so "DELETE FROM a; SELECT * FROM a; DELETE FROM b"
     * deletes from a and returns a's rows without touching b.
     */
    private String execMultiComandos(String sql_mode) {
        // Limit 0 drops trailing empty pieces; empty pieces in the middle are skipped by the loop.
        String[] comandos = sql_mode.trim().split(";",POS_ZERO);
        String erro = "";
        for (String sql : comandos) {
            sql = sql.trim();
            if (! sql.equals("")) {
                if (sql.regionMatches(true, POS_ZERO, "SELECT", 0, 6)) {
                    return lerDados(sql, null);
                }
                erro = executaSql(sql);
                // executaSql reports failure only through numero_resposta, which is why the loop
                // checks it.
                if (numero_resposta == ERRO_SQL) {
                    return erro;
                }
            }
        }
        return erro;
    }
    /**
     * numero_resposta becomes the row count and rows are formatted only when there is at least
     * one, so an empty result returns "". The table-based overload below works the same way.
     */
    private String lerDados(String sql_mode, String[] selectionArgs) {
        String listaDados = "";
        try (DataBaseHelper dbh = new DataBaseHelper(context)) {
            dbh.openDataBase(1);
            Cursor cursor = dbh.getCursor(sql_mode, selectionArgs);
            numero_resposta = cursor.getCount();
            if (numero_resposta > 0) {
                listaDados = geraString(cursor);
            }
            cursor.close();
        } catch (SQLiteException e) {
            numero_resposta = ERRO_SQL;
            listaDados = "Error reading data: " + e.getMessage();
        }
        return listaDados;
    }
    private String lerDados(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        String listaDados = "";
        try (DataBaseHelper dbh = new DataBaseHelper(context)) {
            dbh.openDataBase(1);
            Cursor cursor = dbh.getCursor(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            numero_resposta = cursor.getCount();
            if (numero_resposta > 0) {
                listaDados = geraString(cursor);
            }
            cursor.close();
        } catch (SQLiteException e) {
            numero_resposta = ERRO_SQL;
            listaDados = "Error reading data: " + e.getMessage();
        }
        return listaDados;
    }
    private String compactarDataBase() {
        String erro = "";
        try (DataBaseHelper dbh = new DataBaseHelper(context)) {
            dbh.openDataBase(0);
            dbh.compactDataBase();
            numero_resposta = 0;
        } catch (SQLiteException e) {
            numero_resposta = ERRO_SQL;
            erro = "Error Compact DB: " + e.getMessage();
        }
        return erro;
    }
    private String backupDB() {
        String erro = "";
        try (DataBaseHelper dbh = new DataBaseHelper(context)) {
            dbh.backupFile(3);
            numero_resposta = 0;
        } catch (IOException e) {
            numero_resposta = ERRO_SQL;
            erro = "Error Backup DB: " + e.getMessage();
        }
        return erro;
    }
    private String imprimeTexto(String[] tmp, int tipo_consulta) {
        int tipoImpress = Integer.parseInt(tmp[POS_ZERO]);
        String texto = tmp[POS_HUM];
        PrintText pt = new PrintText(context);
        String erro = pt.imprime(tipoImpress, texto, tipo_consulta);
        numero_resposta = pt.numeroResposta();
        return erro;
    }

    /**
     * Formats rows as text: columns joined by Constantes.SEP_CHAR_179, each row followed by
     * Constantes.SEP_CHAR_176. NULL cells are replaced through tiraNull, so each row keeps the
     * same number of fields.
     */
    private String geraString(Cursor cursor) {
        StringBuilder sb = new StringBuilder("");
        nomeColunas = String.join(",", cursor.getColumnNames());
        int t = cursor.getColumnCount();
        int[] tiposNull = new int[t]; // the type a NULL takes in each column, found at its first NULL
        for (int i = 0; i < t; i++) {
            tiposNull[i] = -1;
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            for (int i = 0; i < t; i++) {
                String valor = cursor.getString(i);
                if (valor == null) {
                    valor = tiraNull(cursor, i, tiposNull);
                }
                sb.append(valor);
                if (i < t - 1) {
                    sb.append(Constantes.SEP_CHAR_179);
                }
            }
            sb.append(Constantes.SEP_CHAR_176);
            cursor.moveToNext();
        }
        // Cuts the last character, appended after the final row, so the text does not end with a
        // row mark.
        if (sb.toString().contains(Constantes.SEP_CHAR_176)) {
            sb = new StringBuilder(sb.substring(POS_ZERO, sb.length() - 1));
        }
        return sb.toString();
    }

    /** A NULL has no type of its own: the column's type is taken, once, from its first value that is not NULL. */
    private String tiraNull(Cursor cursor, int tipo, int[] tiposNull) {
        // The type is found once per column; the scan moves the cursor, so the current row is
        // saved and restored for the caller's loop.
        if (tiposNull[tipo] == -1) {
            int linha = cursor.getPosition();
            tiposNull[tipo] = Cursor.FIELD_TYPE_NULL;
            // Stops at the first row whose type is not NULL. Example: a column that is NULL in
            // rows 0 and 1 and INTEGER in row 2 gets FIELD_TYPE_INTEGER, so its NULLs print "0"; a
            // column that is NULL in every row keeps FIELD_TYPE_NULL and also prints "0".
            for (cursor.moveToFirst(); tiposNull[tipo] == Cursor.FIELD_TYPE_NULL && !cursor.isAfterLast(); cursor.moveToNext()) {
                tiposNull[tipo] = cursor.getType(tipo);
            }
            cursor.moveToPosition(linha);
        }
        // Text and blob columns print NULL as empty text; every other type prints "0".
        if (tiposNull[tipo] == Cursor.FIELD_TYPE_STRING || tiposNull[tipo] == Cursor.FIELD_TYPE_BLOB) {
            return "";
        }
        return "0";
    }

    /**
     * Procura um ID livre na tabela
     * @param table_name -> Nome da tabela que contem a coluna campo_id
     * @param nome_campo -> Nome da coluna com os ID dos registros, EX: "cd_produto"
     * @param nome_id_free -> Nome da coluna que que possui o ID livre ou ocupado: "id_free"
     * @return -> Numero do ID livre, ou 0 em caso de erro
     */
    private int BuscaIdFree(String table_name, String nome_campo, String nome_id_free) {
        int id = 0;
        GetFreeIdTable gfi = new GetFreeIdTable(context);
        try {
            id = gfi.getRegLivre(table_name,nome_campo,nome_id_free);
        } catch (SQLiteException ignored) { }
        return id;
    }

    private String processaStoreProcedure(String[] tmp) {
        int idProcedure = -1;
        String p0 = tmp[0].trim();
        // A negative number such as "-3" parses but fails idProcedure > -1, so it is looked up as
        // a name.
        if (isNumeric(p0)) {
            idProcedure = Integer.parseInt(p0);
        }
        String sql = "";
        // A last field that is empty or FIMSTR marks the end of the list and is not counted as an
        // argument.
        int quantParametros = tmp.length - 1;
        if (tmp[quantParametros].equals(FIMSTR) || tmp[quantParametros].equals("")) {
            quantParametros--;
        }
        String cmd_sql;
        String[] strSelect = null;
        if (idProcedure > -1) {
            sql = String.format("SELECT cmd_sql FROM store_procedure WHERE %s = ?", "id");
            strSelect = new String[] { String.valueOf(idProcedure) };
        } else {
            sql = String.format("SELECT cmd_sql FROM store_procedure WHERE %s = ?","name");
            strSelect = new String[] { p0 };
        }
        cmd_sql = new LerTabela(context).lerColuna(sql,strSelect).trim();
        if (quantParametros > 0) {
            // A command with no @names runs as stored, whatever arguments came with it.
            String[] nome_Parametros = listaParametros(cmd_sql);
            if (nome_Parametros.length != 0) {
                if (nome_Parametros.length != quantParametros) {
                    numero_resposta = ERRO_SQL;
                    return "Parameter error: The number of parameters reported is"
                            + "different from the quantity in the store procedure.";
                }
                String[] chave = new String[quantParametros];
                String[] parametro = new String[quantParametros];
                // An argument "@g=2" sets @g by name; an argument without '=' takes the name at
                // the same position, in order of first appearance. Example: SQL "... id = @id AND
                // g = @g" with the arguments "5" and "@g=2" becomes "... id = 5 AND g = 2".
                for (int i = 0; i < quantParametros; i++) {
                    int posIgual = tmp[i+1].indexOf("=");
                    if (posIgual > -1) {
                        chave[i] = tmp[i+1].substring(0,posIgual).trim();
                        parametro[i] = tmp[i+1].substring(posIgual + 1);
                    } else if (tmp[i+1].length() > 0) {
                        parametro[i] = tmp[i+1];
                        chave[i] = nome_Parametros[i];
                    }
                }
                // Values go in as raw text, so text values must bring their own quotes.
                for (int i = 0; i < quantParametros; i++) {
                    // Only the whole name: @id leaves @id2 alone.
                    cmd_sql = cmd_sql.replaceAll(Pattern.quote(chave[i]) + "(?!\\w)", Matcher.quoteReplacement(parametro[i]));
                }
            }
        }
        // execMultiComandos splits on ';', so one stored command can hold several statements.
        return execMultiComandos(cmd_sql);
    }
    private String[] listaParametros(String cmd_sql) {
        int a = -1;
        ArrayList<String> lista = new ArrayList<String>();
        int k = -1;
        // A space before each ';' and one at the end give every name a separator after it.
        // Example: "UPDATE t SET v=@v WHERE id=@id;" yields @v and @id.
        cmd_sql = cmd_sql.replace(";", " ;") + " ";
        char[] sep = new char[] {' ',',',';',')','=','+','-','/','*','(','|'};
        a = cmd_sql.indexOf("@");
        while (a > - 1) {
            k = - 1;
            for ( int i = 0; i < sep.length; i++ ) { // the name ends at the nearest separator
                int j = cmd_sql.indexOf(sep[i],a + 1);
                if (j > - 1 && (k == - 1 || j < k)) {
                    k = j;
                }
            }
            // k stays -1 only when no separator follows; the search then goes on after this '@'.
            if (k > a) {
                String p = cmd_sql.substring(a,k).trim();
                if (! lista.contains(p)) {
                    lista.add(p);
                }
            } else {
                k = a;
            }
            a = cmd_sql.indexOf("@",k + 1);
        }
        return lista.toArray(new String[0]);
    }
    /**
     * True only when Integer.parseInt accepts the text, so a sign is allowed but spaces or
     * decimals are not.
     */
    private boolean isNumeric(String p0) {
        if (p0 == null || p0.length() == 0) { return false; }
        try {
            Integer.parseInt(p0);
        } catch(NumberFormatException | NullPointerException e) {
            return false;
        }
        return true;
    }
}
