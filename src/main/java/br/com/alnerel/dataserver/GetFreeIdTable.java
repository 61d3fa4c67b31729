package br.com.alnerel.dataserver;

import android.content.Context;

/** Finds ids to use in a table. */
public class GetFreeIdTable {
    private final Context context;

    public GetFreeIdTable(Context context) {
        this.context = context;
    }

    /** The smallest id whose free column is 0, or 0 when there is none. */
    public int getRegLivre(String tabela, String campoId, String campoLivre) {
        String id = new LerTabela(context).lerColuna(
                "SELECT MIN(" + campoId + ") FROM " + tabela + " WHERE " + campoLivre + " = 0", null);
        return id.isEmpty() ? 0 : Integer.parseInt(id);
    }

    /** An id that no row (of those matching where, all when it is null) uses yet. */
    public int getIdLivreServer(String tabela, String coluna, String where, String[] whereArgs) {
        String sql = "SELECT IFNULL(MAX(" + coluna + "), 0) + 1 FROM " + tabela + ((where == null) ? "" : " WHERE " + where);
        return Integer.parseInt(new LerTabela(context).lerColuna(sql, whereArgs));
    }
}
