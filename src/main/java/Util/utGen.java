/*
 * Stateless helpers for the listing forms: fixed two-decimal amount text, and copying what a
 * JTable currently shows to the system clipboard.
 */
package Util;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.Locale;

import javax.swing.JTable;

public class utGen {

    /**
     * Importe con dos decimales, punto decimal y sin separador de miles: 1234.5 da "1234.50".
     */
    public String cambDecimal(double valor) {
        // Locale.ROOT keeps the dot regardless of the default locale; under a Spanish default
        // locale %.2f would give "1234,50".
        return String.format(Locale.ROOT, "%.2f", valor);
    }

    /**
     * Copia al portapapeles los títulos y las filas tal como se ven en la tabla (orden y filtro
     * de la vista), separadas por tabulaciones y saltos de línea, para pegarlas en una planilla.
     */
    public void copiarDatosTabla(JTable tabla) {
        StringBuilder texto = new StringBuilder();
        // Row -1 is an extra first pass that emits the column titles before the data rows.
        for (int fila = -1; fila < tabla.getRowCount(); fila++) {
            for (int col = 0; col < tabla.getColumnCount(); col++) {
                Object valor = fila < 0 ? tabla.getColumnName(col) : tabla.getValueAt(fila, col);
                texto.append(col > 0 ? "\t" : "").append(valor == null ? "" : valor);
            }
            // Every line, the last one included, ends with a newline.
            texto.append("\n");
        }
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(texto.toString()), null);
    }
}
