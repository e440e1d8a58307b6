package Util;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer por defecto de las celdas de los listados.
 */
public class RenderGenerico extends DefaultTableCellRenderer {
}
