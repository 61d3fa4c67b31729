package br.com.alnerel.dataserver;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Classe de ferramentas para serem usadas juntamente com DataBaseHelper
 */
public class LerTabela
{
	/** Campos adicionais inteiros1 e inteiros2 */
	private int[] inteiros1;
	private int[] inteiros2;
  private final Context context;

  /** Método construtor:
   * @param context O contexto do Activity */
  public LerTabela(Context context)
  {
  	this.context = context;
  }

  /** A lista de inteiros inteiros1:
   * @return A lista de inteiros ou nulo caso não tenha dados */
  public int[] listaInteiro1() 
  {
  	return this.inteiros1;
  }

  /** A lista de inteiros inteiros2:
   * @return A lista de inteiros ou nulo caso não tenha dados */
  public int[] listaInteiro2() 
  {
  	return this.inteiros2;
  }
  
  /** lerDados Faz a leitura da tabela passada como parâmetro. 
   * Retorna um array com todas as colunas assumindo como primeira coluna apenas uma coluna do tipo integer 
   * e a segunda coluna uma string.
   * @param tabela Nome da tabela de leitura. Ou uma inner-db
   * @param campos Campos e condições da consulta
   * @return Um vetor de strings contendo o resultado. Nulo caso não encontre um resultado
   * @throws SQLiteException Caso ocorra Falha ao fazer consulta */
  public String[] lerDados(String tabela, String[] campos) throws SQLiteException 
	{
		String[] lst = null;
		// Both arrays are cleared first so a result with fewer columns, or no row, never keeps
		// arrays from an earlier read.
		this.inteiros1 = null;
		this.inteiros2 = null;
		/* Open database */
		DataBaseHelper myDbHelper;
		myDbHelper = new DataBaseHelper(this.context);
	  myDbHelper.openDataBase(1);
	  Cursor cl = myDbHelper.getCursor(tabela, campos); 
	  /* Preencher a lista */
		if (cl.getCount() > 0) 
		  lst = getDados(cl);
		// The cursor is closed before the helper whose database it reads from.
		cl.close(); 
		myDbHelper.close();
		return lst;
	}
  
	/* Extrai os dados do cursor cl: com mais de uma coluna, a primeira vai para inteiros1,
	 * a segunda para a lista e a terceira para inteiros2
	 * @param cl Cursor para extração */
	private String[] getDados(Cursor cl)
	{
		List<String> lstl = new ArrayList<>();
		// They are sized to the row count, so element i of inteiros1 and inteiros2
		// pairs with element i of the returned list.
		int i, coluna = cl.getColumnCount(),
				contar = cl.getCount();
		if (coluna > 1) 
			this.inteiros1 = new int[contar];
		if (coluna > 2)
			this.inteiros2 = new int[contar];
		int[] indice = new int[coluna];
		for (i = 0; i < indice.length; i++)
		  indice[i] = cl.getColumnIndex(cl.getColumnName(i));
		cl.moveToFirst();
		// Rows are copied in cursor order. With 3 rows and 3 columns, inteiros1[2], the third
		// string and inteiros2[2] all come from the third row.
		for (i = 0; !cl.isAfterLast(); i++) 
		{
			// With a single column the strings come from column 0 and both int arrays stay null.
			// Columns after the third are ignored.
			if (coluna > 1) 
			{
			  this.inteiros1[i] = cl.getInt(indice[0]);
		 	  // Concatenating "" turns a SQL NULL into the text "null", so the returned array
		 	  // holds no null entries.
		 	  lstl.add(cl.getString(indice[1])+"");	
			}
		  else
				lstl.add(cl.getString(indice[0])+"");	
			if (coluna > 2)
			  this.inteiros2[i] = cl.getInt(indice[2]);
			cl.moveToNext();
		}
		return lstl.toArray(new String[0]);
	}
	
	/** lerRegistro 
	 * Le um registro da tabela passada como primeiro parâmetro. 
   * Retorna um array com todas as colunas na ordem da tabela.
   * @param tabela Nome da tabela de leitura. 
   * @param colunas nomes das colunas
   * @return Um vetor de strings contendo o resultado. Nulo caso não tenha registro na tabela 
   * @throws SQLiteException no caso de falhar ao ler */
  public String[] lerRegistro(String tabela, String[] colunas) throws SQLiteException 
	{
  	String[] registro;
  	int colunas_idx, i;
		/* Open database */
		try (DataBaseHelper myDbHelper = new DataBaseHelper(this.context)) 
		{
			myDbHelper.openDataBase(1);
			Cursor cl = myDbHelper.getCursor(tabela, colunas);
			registro = null;
		  /* Preencher a lista */
			if (cl.getCount() > 0)
			{
				// Only the first row is read. Values follow the cursor's own column order, looked
				// up through the cursor's own names.
				colunas_idx = cl.getColumnCount(); 
				String[] cl_nome_cols = cl.getColumnNames();
				registro = new String[colunas_idx];
			  cl.moveToFirst(); 
				for (i = 0; i < colunas_idx; i++)
					registro[i] = cl.getString(cl.getColumnIndex(cl_nome_cols[i]))+"";
			}
			cl.close();
		}
		return registro;
	}	

	/** lerRegistro 
	 * Le um registro da tabela passada como primeiro parâmetro. 
   * Retorna um array com as colunas na ordem de colunas.
   * @param tabela Nome da tabela de leitura. 
   * @param colunas nomes das colunas
   * @param condicao pode ser passada nulo para não ter condição
   * @param diferentes valores assumidos por condicao
   * @return Um vetor de strings contendo o resultado. Nulo caso não tenha registro na tabela 
   * @throws SQLiteException no caso de falhar ao ler */
  public String[] lerRegistro(String tabela, String[] colunas, String condicao, String[] diferentes) throws SQLiteException 
	{
  	String[] registro;
  	int colunas_idx, i;
		/* Open database */
		try (DataBaseHelper myDbHelper = new DataBaseHelper(this.context)) 
		{
			myDbHelper.openDataBase(1);
			Cursor cl = myDbHelper.getCursor(tabela, colunas, condicao, diferentes, null, null, null);
			registro = null;
		  /* Preencher a lista */
			if (cl.getCount() > 0)
			{
				colunas_idx = cl.getColumnCount(); 
				registro = new String[colunas_idx];
			  cl.moveToFirst(); 
				for (i = 0; i < colunas_idx; i++)
					registro[i] = cl.getString(cl.getColumnIndex(colunas[i]))+"";
			}
			cl.close();
		}
		return registro;
	}	

  /** lerColuna 
	 * Le uma coluna da tabela recebida: 
	 * @param tabela Nome da tabela de leitura. 
	 * @param coluna Coluna especificada
	 * @return String com o dados requerido
	 * @throws SQLiteException no caso de falhar ao ler */
	 public String lerColuna(String tabela, String[] coluna) throws SQLiteException 
	{
	  /* Open database */
		try (DataBaseHelper myDbHelper = new DataBaseHelper(this.context)) 
		{
			myDbHelper.openDataBase(1);
			// The value is fetched before try-with-resources closes the helper.
			return myDbHelper.getColumn(tabela, coluna);
		}
	}	 

	 /** Verifica se o Banco de Dados Existe, caso não, tenta criá-lo 
	  * @throws IOException Por erro de entrada/saída
	  * @throws SQLiteException por falha de baixo nível */
	  public void verSeDBExiste() throws IOException, SQLiteException 
	 {
	 		DataBaseHelper myDbHelper = new DataBaseHelper(this.context); 
	 		myDbHelper.createDataBase();
	 } 

	  /** Retorna o maior valor de uma coluna. 
	   * @param tabela Nome da tabela de leitura
	   * @param coluna String contendo o nome de uma coluna
	   * @return O registro correspondente ao maior ou 0 caso dê erro */
  public int getRegMax(String tabela, String coluna)
	{
	  /* Open database */
		int regmax = 0;
		try (DataBaseHelper myDbHelper = new DataBaseHelper(this.context)) 
		{
			myDbHelper.openDataBase(1);
			// A SQLiteException is swallowed and 0 returned, so a real maximum of 0 looks the same
			// as a failure.
			regmax = myDbHelper.getRegMax(tabela, coluna);
		}
		catch (SQLiteException e)
		{
		}
		return regmax;
	}

  /** Retorna o valor mínimo de uma coluna. 
	   * @param tabela Nome da tabela de leitura
	   * @param coluna String contendo o nome de uma coluna
	   * @param valInicial Exemplo: 12 
	   * @return O registro correspondente ao menor ou 0 caso dê erro */
  public int getRegMin(String tabela, String coluna, String valInicial)
	{
	  /* Open database */
		int regmin = 0;
		try (DataBaseHelper myDbHelper = new DataBaseHelper(this.context)) 
		{
			myDbHelper.openDataBase(1);
			// As in getRegMax, a failure and a real minimum of 0 both give 0.
			regmin = myDbHelper.getRegMin(tabela, coluna, valInicial);
		}
		catch (SQLiteException e)
		{
		}
		return regmin;
	}

  /** Retorna a versão do banco de dados 
   * @return Retorna a versão do banco de dados ou 0 caso dê erro */
  public int versaoBanco() 
	{
		int version = 0;
		try (DataBaseHelper myDbHelper = new DataBaseHelper(this.context)) 
		{
			myDbHelper.openDataBase(1);
		  // A failed open or read also yields 0.
		  version = myDbHelper.userVersion();
		}
		catch (SQLiteException e)
		{
		}
		return version;
	}
	
	/** lerIds lê os Ids das tabelas 
	 * passadas: 
	 * @param tabela Nome da tabela de leitura. 
	 * @param cols Nome da coluna id ou nulo para id
	 * @param select cláusula selection ou nulo
	 * @param valSelect cláusula de seleção
	 * @param where ordem de leitura
	 * @return Vetor de ids ou nulo
	 * @throws SQLiteException no caso de falhar ao ler */
	 public int[] lerIds(String tabela, String cols, String select, 
	 		String[] valSelect, String where) throws SQLiteException 
	 {
		 String[] coluna = new String[1];
		 // A null column name falls back to the column "id".
		 if (cols == null)
		 	coluna[0] = "id";  	
		 else
		 	coluna[0] = cols;
		 int[] ids;
		 /* Open database */
		 try (DataBaseHelper myDbHelper = new DataBaseHelper(this.context)) 
		 {
			 myDbHelper.openDataBase(1);
			 Cursor cl = myDbHelper.getCursor(tabela, coluna, select, valSelect, 
			 		null, null, where);
			 // Stays null when no row matches, so callers must test for null before reading the
			 // length.
			 ids = null;
			 /* Preencher a lista */
			 if (cl.getCount() > 0)
			 {
		      // ids[i] is the id of the i-th row in the order the cursor returns them.
		      ids = new int[cl.getCount()]; 
		      int i, ids_col = cl.getColumnIndex(coluna[0]);
		      for (i = 0, cl.moveToFirst(); !cl.isAfterLast(); i++, cl.moveToNext())
		        ids[i] = cl.getInt(ids_col);
			 }
			 cl.close();
		 }
		 return ids;
	}
}
