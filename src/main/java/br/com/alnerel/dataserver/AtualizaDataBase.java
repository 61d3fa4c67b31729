/*
 * Upgrades the SQLite schema from an older version number to pNewVersion through DataBaseHelper.
 * The switch has no break statements, so it enters at the old version's case and falls through
 * every later one: for example, 17 runs the steps for 17/18, 19 and 20/21. Each step catches
 * SQLiteException and ignores it, so a failing statement, such as adding a column that already
 * exists, does not stop later steps. Afterwards user_version is set to pNewVersion and the helper
 * is closed. Versions below 13 or above 21 match no case and go straight to that.
 */
package br.com.alnerel.dataserver;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import java.util.Locale;

public class AtualizaDataBase {

	private final Context context;

	public AtualizaDataBase(Context ctx) {
		context = ctx;
	}
	// ------------------------------------------------------------------------
	public void AtualizaBancoDados(int versao_anterior, int pNewVersion) {

		DataBaseHelper helper = new DataBaseHelper(context);
		helper.openDataBase(0);
		// atualiza versão do banco de dados; cada versão aplica também as alterações das seguintes
		switch (versao_anterior) {
		case 13:
		case 14:
		case 15:

			try {
				helper.executaSql("ALTER TABLE comanda ADD id_dispositivo TEXT DEFAULT ''");
				// Backfills rows where the new column is still NULL.
				helper.executaSql("UPDATE comanda SET id_dispositivo = '' WHERE id_dispositivo IS NULL");
			} catch (SQLiteException e) {
				//
			}
		case 16:

			try {
				helper.executaSql("ALTER TABLE parametros ADD agrupar INTEGER DEFAULT 1");
				// Sets every existing row to 1, matching the new column's default.
				helper.executaSql("UPDATE parametros SET agrupar = 1");
			} catch (SQLiteException e) {
				//
			}
			try {
				// Copies each printer's ativar flag into enviar_relatorio of the locais row with
				// the same id, for ids 1 and 2.
				helper.executaSql("UPDATE locais SET enviar_relatorio = (Select ativar From impressoras Where id = 1) WHERE id = 1");
				helper.executaSql("UPDATE locais SET enviar_relatorio = (Select ativar From impressoras Where id = 2) WHERE id = 2");
				helper.executaSql("UPDATE locais SET nome = 'None' WHERE id = 0");
			} catch (SQLiteException e) {
				//
			}
		case 17:
		case 18:
			try {
				// The label depends on the default locale when the upgrade runs: strIdioma picks
				// Portuguese for pt, Spanish for es, and English otherwise.
				helper.executaSql(String.format("UPDATE texto_campo SET texto = '%s' WHERE tabela='dispositivos' AND campo='check9'", strIdioma(0)));
			} catch (SQLiteException e) {
				//
			}
			try {
				helper.executaSql(String.format("UPDATE texto_campo SET texto = '%s' WHERE tabela='dispositivos' AND campo='check10'", strIdioma(1)));
			} catch (SQLiteException e) {
				//
			}
		case 19:
			try {
				helper.executaSql("ALTER TABLE contas ADD adiantamento NUMERIC DEFAULT 0");
				helper.executaSql("UPDATE contas SET adiantamento = 0");
			} catch (SQLiteException e) {
				//
			}
		case 20:
		case 21:
			try {

				// Exclui a Trigger antiga
				helper.executaSql("DROP TRIGGER main.encerra_comanda");
				// Cria a Trigger nova
				String sql = "CREATE TRIGGER encerra_comanda AFTER UPDATE OF ctrreg ON comanda WHEN new.ctrreg = 2 AND old.ctrreg = 1 " +
						"BEGIN  " +
						"UPDATE contas SET aberta = 0, numerocupom = 0, adiantamento = 0 WHERE id = old.id_conta AND aberta > 0;  " +
						"UPDATE contas SET desativar = 1 WHERE aberta = 0 AND ((Select desativar_conta From parametros Where id = 1) != 0) AND ((Select Count(*) From contas Where desativar = 0 And ctrreg != 0) > 1) AND id = old.id_conta; " +
						"END";
				helper.executaSql(sql);

				// Exclui a Trigger antiga
				helper.executaSql("DROP TRIGGER main.update_comanda_ctrreg_0");
				// Cria a Trigger nova: não zera a conta enquanto houver lançamento aberto nela
				sql = "CREATE TRIGGER update_comanda_ctrreg_0 AFTER UPDATE OF ctrreg ON comanda WHEN new.ctrreg = 0 AND old.ctrreg = 1 " +
						"BEGIN  " +
						"UPDATE contas SET aberta = 0, numerocupom = 0 WHERE id = new.id_conta AND aberta > 0 AND id NOT IN (Select id_conta From comanda Where ctrreg = 1);  " +
						"UPDATE contas SET aberta = 1 WHERE aberta = 2 AND id = old.id_conta; " +
						"END";
				helper.executaSql(sql);

				// Exclui a Trigger antiga
				helper.executaSql("DROP TRIGGER main.update_comanda_ctrreg_1");
				// Reopening a comanda (ctrreg 0 to 1) marks its account open and not deactivated.
				sql = "CREATE TRIGGER update_comanda_ctrreg_1 AFTER UPDATE OF ctrreg ON comanda WHEN new.ctrreg = 1 AND old.ctrreg = 0 " +
						"BEGIN " +
						"UPDATE contas SET aberta = 1, desativar = 0 WHERE aberta != 1 AND id = new.id_conta; " +
						"END";
				helper.executaSql(sql);

				// Exclui a Trigger antiga
				helper.executaSql("DROP TRIGGER main.update_id_conta_comanda");
				// Cria a Trigger nova: não zera a conta enquanto houver lançamento aberto nela
				sql = "CREATE TRIGGER update_id_conta_comanda AFTER UPDATE OF id_conta ON comanda WHEN new.id_conta != old.id_conta AND old.ctrreg = 1 " +
						"BEGIN " +
						" UPDATE contas SET aberta = 1, desativar = 0 WHERE aberta = 0 AND id = new.id_conta; " +
						" UPDATE contas SET aberta = 0 WHERE aberta > 0 AND id = old.id_conta AND id NOT IN (Select id_conta From comanda Where ctrreg = 1); " +
						"END";
				helper.executaSql(sql);
			} catch (SQLiteException e) {
				//
			}
		}
		try {
			// This runs even when earlier steps failed, so the stored version always moves to
			// pNewVersion unless this statement itself fails.
			helper.executaSql(String.format("PRAGMA user_version = %d;", pNewVersion));
		} catch (SQLiteException error) {
			//
		}
		helper.close();
	}

    /**
     * Returns entry pIndice (0 or 1) of the Portuguese or Spanish list when the default locale
     * language is pt or es, and of the English list otherwise.
     */
    private String strIdioma(int pIndice) {
		String ingles[] = {"Disable reports", "Disable others"};
		String portugues[] = {"Desativar relatórios", "Desativar outros"};
		String espanhol[] = {"Deshabilitar informes", "Deshabilitar otros"};

		String idioma = Locale.getDefault().getLanguage();
		if (idioma.equals("pt")) {
			ingles = portugues;
		} else if (idioma.equals("es")) {
			ingles = espanhol;
		}
		return ingles[pIndice];
	}
}
