package br.com.alnerel.dataserver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The SQLite database in the file named by Constantes.DATABASE. Opening neither upgrades it nor
 * sets its version: AtualizaDataBase does that at start.
 */
public class DataBaseHelper implements AutoCloseable {

	/** Schema version written by createDataBase, MainActivity's v_ideal. */
	static final int VERSAO_SCHEMA = 22;

	private static final String[] SCHEMA = {
			"CREATE TABLE dispositivos (id INTEGER PRIMARY KEY, id_dispositivo TEXT NOT NULL UNIQUE, descricao TEXT DEFAULT '', "
					+ "ordem INTEGER DEFAULT 0, bloqueado INTEGER DEFAULT 0, check1 INTEGER DEFAULT 0, check2 INTEGER DEFAULT 0, "
					+ "check3 INTEGER DEFAULT 0, check4 INTEGER DEFAULT 0, check5 INTEGER DEFAULT 0, check6 INTEGER DEFAULT 0, "
					+ "check7 INTEGER DEFAULT 0, check8 INTEGER DEFAULT 0, check9 INTEGER DEFAULT 0, check10 INTEGER DEFAULT 0, "
					+ "check11 INTEGER DEFAULT 0, check12 INTEGER DEFAULT 0)",
			"CREATE TABLE texto_campo (tabela TEXT, campo TEXT, indice INTEGER, texto TEXT)",
			"CREATE TABLE impressoras (id INTEGER PRIMARY KEY, nome TEXT DEFAULT '', ip TEXT DEFAULT '', porta INTEGER NOT NULL DEFAULT 9100, "
					+ "imprimirvia INTEGER NOT NULL DEFAULT 0, timeout INTEGER NOT NULL DEFAULT 2500, ativar INTEGER DEFAULT 0)",
			"CREATE TABLE locais (id INTEGER PRIMARY KEY, nome TEXT DEFAULT '', id_impressora INTEGER DEFAULT 0, enviar_relatorio INTEGER DEFAULT 0)",
			"CREATE TABLE store_procedure (id INTEGER PRIMARY KEY, name TEXT UNIQUE, cmd_sql TEXT)",
			"CREATE TABLE comanda (id INTEGER PRIMARY KEY, id_conta INTEGER DEFAULT 0, ctrreg INTEGER DEFAULT 0, id_dispositivo TEXT DEFAULT '')",
			"CREATE TABLE contas (id INTEGER PRIMARY KEY, aberta INTEGER DEFAULT 0, numerocupom INTEGER DEFAULT 0, "
					+ "desativar INTEGER DEFAULT 0, ctrreg INTEGER DEFAULT 1, adiantamento NUMERIC DEFAULT 0)",
			"CREATE TABLE parametros (id INTEGER PRIMARY KEY, agrupar INTEGER DEFAULT 1, desativar_conta INTEGER DEFAULT 0)",
			"INSERT INTO texto_campo (tabela, campo, indice, texto) VALUES ('dispositivos', 'check1', 1, 'Opção 1'), "
					+ "('dispositivos', 'check2', 2, 'Opção 2'), ('dispositivos', 'check3', 3, 'Opção 3'), "
					+ "('dispositivos', 'check4', 4, 'Opção 4'), ('dispositivos', 'check5', 5, 'Opção 5'), "
					+ "('dispositivos', 'check6', 6, 'Opção 6'), ('dispositivos', 'check7', 7, 'Opção 7'), "
					+ "('dispositivos', 'check8', 8, 'Opção 8'), ('dispositivos', 'check9', 9, 'Desativar relatórios'), "
					+ "('dispositivos', 'check10', 10, 'Desativar outros'), ('dispositivos', 'check11', 11, 'Opção 11'), "
					+ "('dispositivos', 'check12', 12, 'Opção 12')",
			"INSERT INTO impressoras (id, nome) VALUES (1, 'Impressora 1'), (2, 'Impressora 2')",
			"INSERT INTO locais (id, nome, id_impressora) VALUES (0, 'None', 0), (1, 'Local 1', 1), (2, 'Local 2', 2)",
			"INSERT INTO parametros (id) VALUES (1)"
	};

	private final Context context;
	private SQLiteDatabase db;

	public DataBaseHelper(Context context) {
		this.context = context;
	}

	private File arquivoBanco() {
		return context.getDatabasePath(Constantes.DATABASE);
	}

	/** Creates the database from the schema when its file does not exist. */
	public void createDataBase() throws IOException {
		File arquivo = arquivoBanco();
		if (arquivo.exists()) {
			return;
		}
		File pasta = arquivo.getParentFile();
		if (!pasta.isDirectory() && !pasta.mkdirs()) {
			throw new IOException("Cannot create " + pasta);
		}
		try (SQLiteDatabase novo = SQLiteDatabase.openOrCreateDatabase(arquivo, null)) {
			novo.beginTransaction();
			try {
				for (String sql : SCHEMA) {
					novo.execSQL(sql);
				}
				novo.setVersion(VERSAO_SCHEMA);
				novo.setTransactionSuccessful();
			} finally {
				novo.endTransaction();
			}
		}
	}

	/** @param modo 0 opens to write, 1 to read */
	public void openDataBase(int modo) throws SQLiteException {
		int flags = (modo == 0) ? SQLiteDatabase.OPEN_READWRITE : SQLiteDatabase.OPEN_READONLY;
		db = SQLiteDatabase.openDatabase(arquivoBanco().getPath(), null, flags | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	@Override
	public void close() {
		if (db != null) {
			if (db.inTransaction()) { // a BEGIN sent alone: closing with it open keeps the file locked
				db.endTransaction();
			}
			db.close();
			db = null;
		}
	}

	public Cursor getCursor(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	public Cursor getCursor(String table, String[] columns, String selection, String[] selectionArgs,
							String groupBy, String having, String orderBy) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	/** The first value of the first row, or "" when there is none. */
	public String getColumn(String sql, String[] selectionArgs) {
		try (Cursor c = db.rawQuery(sql, selectionArgs)) {
			String valor = c.moveToFirst() ? c.getString(0) : null;
			return (valor == null) ? "" : valor;
		}
	}

	public int getRegMax(String tabela, String coluna) {
		return inteiro(getColumn("SELECT MAX(" + coluna + ") FROM " + tabela, null));
	}

	/** The smallest value of the column from valInicial on. */
	public int getRegMin(String tabela, String coluna, String valInicial) {
		return inteiro(getColumn("SELECT MIN(" + coluna + ") FROM " + tabela + " WHERE " + coluna + " >= ?", new String[]{valInicial}));
	}

	private int inteiro(String valor) {
		return valor.isEmpty() ? 0 : Integer.parseInt(valor);
	}

	public int userVersion() {
		return db.getVersion();
	}

	/** A COMMIT or END with no BEGIN on this connection fails as SQL does, with an SQLiteException. */
	public void executaSql(String sql) {
		executaSql(sql, null);
	}

	public void executaSql(String sql, Object[] bindArgs) {
		try {
			db.execSQL(sql, (bindArgs == null) ? new Object[0] : bindArgs);
		} catch (IllegalStateException e) {
			throw new SQLiteException(e.getMessage());
		}
	}

	public long insert(String table, ContentValues values, String nullColumnHack) {
		return db.insertOrThrow(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public void compactDataBase() {
		db.execSQL("VACUUM");
	}

	/** The folder of the user's backups (mode 0), where restauraFile looks too. */
	private File pastaBackup() {
		return context.getExternalFilesDir(null);
	}

	/** The database's name without the extension .db. */
	private String nomeBase() {
		return Constantes.DATABASE.replaceFirst("\\.db$", "");
	}

	/**
	 * Copies the database file. Mode 0 is the user's backup, the database's name with .db; mode 1 the
	 * copy written when the app closes; mode 3 the safety copy before a restore. Modes 1 and 3 go
	 * to other names, so they never overwrite the user's backup.
	 * @return {code, text}: "0" and the copy's path, "1" when it can't write, "2" when the
	 * database file is missing
	 */
	public String[] backupFile(int modo) throws IOException {
		File origem = arquivoBanco();
		if (!origem.exists()) {
			return new String[]{"2", origem.getPath()};
		}
		File pasta = pastaBackup();
		if (pasta == null || (!pasta.isDirectory() && !pasta.mkdirs()) || !pasta.canWrite()) {
			return new String[]{"1", ""};
		}
		String sufixo = (modo == 0) ? ".db" : (modo == 1) ? "_encerramento.db" : "_seguranca.db";
		File destino = new File(pasta, nomeBase() + sufixo);
		Files.copy(origem.toPath(), destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return new String[]{"0", destino.getPath()};
	}

	/**
	 * Replaces the database with the user's backup: the file named like the database with the
	 * extension .db or .bmp.
	 * @return 0 restored, 2 no backup, 1 the backup can't be read
	 */
	public int restauraFile() throws IOException {
		File pasta = pastaBackup();
		if (pasta == null) {
			return 1;
		}
		File backup = new File(pasta, nomeBase() + ".db");
		if (!backup.exists()) {
			backup = new File(pasta, nomeBase() + ".bmp");
		}
		if (!backup.exists()) {
			return 2;
		}
		if (!backup.canRead()) {
			return 1;
		}
		close();
		File destino = arquivoBanco();
		Files.copy(backup.toPath(), destino.toPath(), StandardCopyOption.REPLACE_EXISTING);
		for (String resto : new String[]{"-wal", "-shm", "-journal"}) {
			new File(destino.getPath() + resto).delete();
		}
		return 0;
	}
}
