/*
 * Lists the devices in the dispositivos table in display order and opens AlteraDispositivo to edit
 * one or add a new one. onCreate loads the check-box labels from texto_campo, then each device's
 * id, its "id_dispositivo - descricao" name and its blocked flag, and prefixes blocked entries
 * with "* - ". Tapping the title shows a search box that filters the list through SearchFilter;
 * tapping it again hides the box and rebuilds the screen. If no devices load, the new-device
 * screen opens at once. The static renovardados flag, set by AlteraDispositivo after a save or
 * delete, makes onResume rebuild the list.
 */
package br.com.alnerel.dataserver;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class CadastroDispositivos extends Activity {

	private ListView listView;
	private String[] values;
	private int[] aId;
	private ArrayAdapter<String> adapter;
	private final int txtviewSize;
	private final int txtviewheight;
	private EditText inputSearch;
	private int[] abloqueado;
	private String[] textos;
	public static boolean renovardados;

	public CadastroDispositivos() {
		txtviewheight = 32;
		txtviewSize = 22;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cadastros);
		// Cleared on every rebuild, so onResume reloads only after a newer change.
		renovardados = false;
		TextView titulo = findViewById(R.id.textView1);
		titulo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.busca, 0);
		inputSearch = findViewById(R.id.inputSearch);
		inputSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.busca, 0);
		inputSearch.setVisibility(View.GONE);
		LerTabela tabela = new LerTabela(this);
		try {
			textos = tabela.lerDados("SELECT indice, texto FROM texto_campo WHERE tabela = 'dispositivos' ORDER BY indice", null);
		} catch (SQLiteException er) {
			//
		}
		try {
			values = tabela.lerDados("SELECT id, (id_dispositivo || ' - ' || descricao) AS nome, bloqueado FROM dispositivos ORDER BY ordem", null);
			// The marking loop below reads abloqueado[i] for each values[i], so both arrays must
			// have matching length and order.
			aId = tabela.listaInteiro1();
			abloqueado = tabela.listaInteiro2();
		} catch (SQLiteException er) {
			mensagem(er.getMessage());
		}
		if (values != null) { // Tem pelo menos 1 dispositivo cadastrado
			// Os bloqueados (que não podem fazer lançamentos) ficam precedidos de um *
			for (int i = 0; i < values.length; i++) {
				if (abloqueado[i] == 1) {
					values[i] = "* - " + values[i];
				}
			}
			adapter = new MySimpleArrayAdapter(this, values, aId, txtviewheight, txtviewSize);
			listView = findViewById(R.id.listView1);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, final View component, int position, long id) {
					// The device id is read from the clicked row view's tag as an Integer, not
					// from the position.
					int _id = (Integer) component.getTag();
					alterarRegistro(_id);
					inputSearch.setVisibility(View.GONE);
					inputSearch.setText("");
				}
			});
			inputSearch.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence cs, int start, int before, int count) {
					SearchFilter filtro = new SearchFilter(CadastroDispositivos.this, txtviewheight, txtviewSize);
					// Each keystroke builds a new adapter from the full values and aId arrays, so
					// every filter starts from the complete list.
					adapter = filtro.filtro(cs.toString(), values, aId, true);
					listView.setAdapter(adapter);
				}
			});
			titulo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (inputSearch.isShown()) {
						inputSearch.setVisibility(View.GONE);
						// Re-running onCreate reloads the data and the views, which brings the
						// list back unfiltered.
						onCreate(null);
					} else {
						inputSearch.setVisibility(View.VISIBLE);
						inputSearch.setClickable(true);
						inputSearch.setFocusable(true);
						inputSearch.requestFocus();
					}
				}
			});
		} else {
			// values is also null when the device query failed, and in that case too the create
			// screen opens.
			alterarRegistro(-1);
		}
		Button btnIncluir = findViewById(R.id.btnIncluir);
		btnIncluir.setText(getString(R.string.btn_incluir));
		btnIncluir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btnIncluir) {
					alterarRegistro(-1);
				}
			}
		});
	}

	// ------------------------------------------------------------------
	public void alterarRegistro(int id) {
		// An id of -1 asks AlteraDispositivo to create a row, and only then is the next order
		// computed.
		int ordem = 0;
		if (id == -1) {
			ordem = ordem();
		}
		Intent it = new Intent(this, AlteraDispositivo.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		bundle.putInt("ordem", ordem);
		bundle.putStringArray("textos", textos);
		it.putExtras(bundle);
		startActivity(it);
	}

	// ------------------------------------------------------------------
	private int ordem() {
		// Returns the highest stored ordem plus 1; for example, a maximum of 5 gives 6. It returns
		// 1 when aId is null or the lookup throws.
		int ordem = 0;
		try {
			if (aId != null) {
				// The list is ordered by ordem, but aId holds ids: the last order comes from the table.
				ordem = new LerTabela(this).getRegMax("dispositivos", "ordem");
			}
		} catch (Exception er) {
			//
		}
		return ordem + 1;
	}

	// ------------------------------------------------------------------

	@Override
	protected void onResume() {
		super.onResume();
		if (renovardados) {
			// onCreate(null) rebuilds the list and clears renovardados.
			onCreate(null);
		}
	}

	// ------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		finish();
	}

	// ------------------------------------------------------------------
	public void mensagem(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
