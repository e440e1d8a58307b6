/*
 * Shows a dialog where the user drops an .xls workbook, reads the chassis codes from its first
 * sheet and lists the matching purchase-detail records from the database in a 14-column table. A
 * drop on a label goes through handleDroppedFiles, which picks the first .xls file and hands it to
 * consumirExcel; that method clears the shared model, queries all codes in one parameterised IN
 * query, and adds rows in the workbook's order, with a NO ENCONTRADO row for each code the query
 * did not return. The constructor must run initComponents before tabPopular, because tabPopular
 * swaps the placeholder table model for the 14-column modelo that every other method indexes into.
 * Double-clicking a row opens FormModificarDetalleChile for that purchase, passing the user number
 * stored by Login. The FILTRO button adds filtering and sorting, and the COPIAR button hands the
 * table to utGen.
 */
package bellaRia;

import Model.UsuarioVO;

import Util.InterfaceSeguridad;
import Util.RenderGenerico;
import Util.utGen;

import formularios.CompraVehiculo.FormModificarDetalleChile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import jdbc.Conexion;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import org.oxbow.swingbits.table.filter.TableRowFilterSupport;

import utilidades.Comparador;

/**
 * Implements InterfaceSeguridad only through Login, which stores the user number that is later
 * passed on to the detail form; all table data lives in the single modelo instance.
 */
public class FormListadoexcel extends JDialog implements InterfaceSeguridad {
  


    /**
     * The order matters: initComponents creates tabla and the drop labels, then tabPopular
     * installs modelo with its 14 headers, so column indexes such as 11 and 13 exist before any
     * row is read.
     */
    public FormListadoexcel(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        tabPopular();
    
    }

   
    /**
     * Builds every widget, wires the listeners to the private handlers below, and places most
     * controls on jPanel1 with absolute coordinates inside a fixed 1290x877 dialog; moving a
     * control means editing its AbsoluteConstraints numbers.
     */
    @SuppressWarnings("unchecked")
  
    private void initComponents() {

        jPanel8 = new JPanel();
        labelexcel = new JLabel();
        jPanel1 = new JPanel();
        btnImprimir = new JButton();
        btnSalir = new JButton();
        jLabelCANTIDAD = new JLabel();
        txtCantidad = new JLabel();
        jScrollPane = new JScrollPane();
        tabla = new JTable();
        lblListado = new JLabel();
        jButton1 = new JButton();
        jPanel11 = new JPanel();
        label = new JLabel();

        jPanel8.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        labelexcel.setBackground(new Color(204, 204, 204));
        labelexcel.setHorizontalAlignment(SwingConstants.CENTER);
        labelexcel.setText("Arrastra y suelta un archivo PDF aquí");
        labelexcel.setBorder(BorderFactory.createEtchedBorder());

        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addGap(23, 23, 23)
                .addComponent(labelexcel, GroupLayout.PREFERRED_SIZE, 266, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(27, Short.MAX_VALUE))
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(labelexcel, GroupLayout.PREFERRED_SIZE, 265, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Both drop targets call handleDroppedFiles, which reports on label, the drop area shown
        // in the window, whichever label received the drop.
        new DropTarget(labelexcel, new DropTargetListener() {
            // Accepting the drag as a copy at entry lets the drop cursor show over the label;
            // dragOver and the other callbacks keep whatever action was accepted here.
            public void dragEnter(DropTargetDragEvent dtde) {
                dtde.acceptDrag(DnDConstants.ACTION_COPY);
            }

            public void dragOver(DropTargetDragEvent dtde) {
                // Opcional: Puedes agregar lógica aquí si deseas manejar el comportamiento durante el arrastre.
            }

            public void dropActionChanged(DropTargetDragEvent dtde) {
                // Opcional: Puedes agregar lógica aquí si deseas lidiar con cambios en la acción de arrastre.
            }

            public void dragExit(DropTargetEvent dte) {
                // Opcional: Puedes agregar lógica aquí si deseas manejar cuando se sale del área de drop.
            }

            public void drop(DropTargetDropEvent dtde) {
                try {
                    // The drop has to be accepted before getTransferable is read; any failure
                    // while reading the transfer data is only printed, and the label is left
                    // unchanged.
                    dtde.acceptDrop(DnDConstants.ACTION_COPY);
                    Transferable transferable = dtde.getTransferable();

                    // Drops that carry no file list, such as dragged text, are ignored with no
                    // message.
                    if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                        @SuppressWarnings("unchecked")
                        List<File> archivos = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
                        handleDroppedFiles(archivos);
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                   
                }
            }
        });

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        jPanel1.setLayout(new AbsoluteLayout());

        // Both icons are loaded from the classpath; if a resource path is missing, getResource
        // returns null and building the ImageIcon fails while the dialog is being constructed.
        btnImprimir.setIcon(new ImageIcon(getClass().getResource("/iconos/os_listaaprobacion.png")));
        btnImprimir.setText("COPIAR");
        btnImprimir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnImprimirActionPerformed(evt);
            }
        });
       
        // Absolute positions are in pixels from jPanel1's top-left corner; -1 keeps the button's
        // preferred width and height.
        jPanel1.add(btnImprimir, new AbsoluteConstraints(420, 770, -1, -1));

        btnSalir.setFont(new Font("Arial", 1, 12));
        
        btnSalir.setIcon(new ImageIcon(getClass().getResource("/graficos/Go-back red.png")));
        
        
        btnSalir.setText("F11 SALIR");
        btnSalir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSalirActionPerformed(evt);
            }
        });
        
        jPanel1.add(btnSalir, new AbsoluteConstraints(570, 770, -1, -1));

        jLabelCANTIDAD.setFont(new Font("Ubuntu", 1, 15)); // NOI18N
        jLabelCANTIDAD.setText("CANTIDAD:");
        jPanel1.add(jLabelCANTIDAD, new AbsoluteConstraints(1052, 738, -1, -1));

        txtCantidad.setBackground(new Color(204, 204, 204));
        txtCantidad.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        txtCantidad.setHorizontalAlignment(SwingConstants.RIGHT);
        txtCantidad.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        txtCantidad.setOpaque(true);
        jPanel1.add(txtCantidad, new AbsoluteConstraints(1136, 736, 130, 20));

        // This four-column model is only a placeholder; tabPopular replaces it with modelo, so its
        // canEdit flags no longer apply after construction.
        tabla.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tabla.getTableHeader().setReorderingAllowed(false);
        tabla.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tablaMouseClicked(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                tablaMouseEntered(evt);
            }
        });
        // The F10 and F11 shortcuts in botonGen are registered only on the table, so they work
        // only while the table has keyboard focus.
        tabla.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                tablaKeyPressed(evt);
            }
        });
        jScrollPane.setViewportView(tabla);
        if (tabla.getColumnModel().getColumnCount() > 0) {
            tabla.getColumnModel().getColumn(0).setResizable(false);
            tabla.getColumnModel().getColumn(1).setResizable(false);
            tabla.getColumnModel().getColumn(2).setResizable(false);
            tabla.getColumnModel().getColumn(3).setResizable(false);
        }

        // The scroll pane fills the area between the drop panel (height 300 at y 0) and the button
        // row at y 736.
        jPanel1.add(jScrollPane, new AbsoluteConstraints(10, 318, 1260, 412));

        lblListado.setFont(new Font("Arial", 1, 14)); // NOI18N
        lblListado.setForeground(new Color(0, 0, 153));
        lblListado.setHorizontalAlignment(SwingConstants.CENTER);
        lblListado.setText("LISTADOS");
        jPanel1.add(lblListado, new AbsoluteConstraints(10, 10, 1256, 20));

        jButton1.setText("FILTRO");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jPanel1.add(jButton1, new AbsoluteConstraints(6, 736, 114, -1));

        jPanel11.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        label.setBackground(new Color(204, 204, 204));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setText("Arrastra y suelta un archivo Excel aquí");
        label.setBorder(BorderFactory.createEtchedBorder());

        GroupLayout jPanel11Layout = new GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        jPanel11Layout.setHorizontalGroup(
            jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel11Layout.createSequentialGroup()
                .addGap(16, 16, 16)
                .addComponent(label, GroupLayout.PREFERRED_SIZE, 266, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(24, Short.MAX_VALUE))
        );
        jPanel11Layout.setVerticalGroup(
            jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel11Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(label, GroupLayout.PREFERRED_SIZE, 265, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(25, Short.MAX_VALUE))
        );
        // Same handler as the other drop label; status messages appear on this label.
        new DropTarget(label, new DropTargetListener() {
            public void dragEnter(DropTargetDragEvent dtde) {
                dtde.acceptDrag(DnDConstants.ACTION_COPY);
            }

            public void dragOver(DropTargetDragEvent dtde) {
                // Opcional: Puedes agregar lógica aquí si deseas manejar el comportamiento durante el arrastre.
            }

            public void dropActionChanged(DropTargetDragEvent dtde) {
                // Opcional: Puedes agregar lógica aquí si deseas lidiar con cambios en la acción de arrastre.
            }

            public void dragExit(DropTargetEvent dte) {
                // Opcional: Puedes agregar lógica aquí si deseas manejar cuando se sale del área de drop.
            }

            public void drop(DropTargetDropEvent dtde) {
                try {
                    dtde.acceptDrop(DnDConstants.ACTION_COPY);
                    Transferable transferable = dtde.getTransferable();

                    if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                        @SuppressWarnings("unchecked")
                        List<File> archivos = (List<File>) transferable.getTransferData(DataFlavor.javaFileListFlavor);
                        handleDroppedFiles(archivos);
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                   
                }
            }
        });

        // The Excel drop panel sits in the top-left corner of jPanel1, above the table.
        jPanel1.add(jPanel11, new AbsoluteConstraints(20, 0, 310, 300));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
            .addComponent(jPanel1, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 838, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 32, Short.MAX_VALUE))
        );

        // Fixed size, centered on the screen because setLocationRelativeTo receives null.
        setSize(new Dimension(1290, 877));
        setLocationRelativeTo(null);
    }

    private void formWindowOpened(WindowEvent evt) {
      
    }

    private void btnSalirActionPerformed(ActionEvent evt) {
      
        // DISPOSE_ON_CLOSE gives the same result as closing the window with its frame button.
        dispose();
    }

    private void tablaMouseClicked(MouseEvent evt) {
    // Only a double click on a non-empty table reacts; a single click just selects the row.
    if (evt.getClickCount() == 2) {
        if (tabla.getRowCount() > 0) {
            // Any exception shows a message and no form opens. This covers no selection (row -1)
            // and a NO ENCONTRADO row whose null ID fails on toString.
            try {
                // getSelectedRow and getValueAt both work in view indexes, so this stays aligned
                // after sorting or filtering. Column numbers match the model only because header
                // reordering is disabled. In the model consumirExcel fills, columns 13 and 11 hold
                // CHOFER and PROVEEDOR.
                String codigo = tabla.getValueAt(tabla.getSelectedRow(), 0).toString().trim();
                String chofer = tabla.getValueAt(tabla.getSelectedRow(), 13).toString().trim();
                String proveedor = tabla.getValueAt(tabla.getSelectedRow(), 11).toString().trim();

                // The detail form gets this dialog as its owner and is initialised through Login
                // and the static pasardatos before setVisible; the last two arguments to
                // pasardatos are fixed literals here.
                FormModificarDetalleChile abn = new FormModificarDetalleChile(this, true);
                abn.Login(this.usuarios, true, null);
                FormModificarDetalleChile.pasardatos(codigo, chofer, proveedor, "", "0");
                abn.setVisible(true);
                
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "No se pudo abrir el detalle de la compra.");
            }
        }
    }
		
	}

    private void tablaMouseEntered(MouseEvent evt) {
      
    }

    private void tablaKeyPressed(KeyEvent evt) {
        // Every key press on the table is routed to botonGen, which ignores all keys except F10
        // and F11.
        botonGen(evt);
    }

    private void btnImprimirActionPerformed(ActionEvent evt) {
      // Copies the table as it currently appears; what is copied and in what format is decided by
      // utGen.copiarDatosTabla.
      ut.copiarDatosTabla(tabla);
    }

  
 
	private void jButton1ActionPerformed(ActionEvent evt) {
       // Each press builds a new filter support and a new sorter and installs them on the table,
       // replacing the previous sorter.
       aplicarSorter();
    }
   
    /**
     * Standalone launch with no owner frame; closing the dialog exits the JVM, which the embedded
     * use through the constructor does not do.
     */
    public static void main(String[] args) {
       
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                FormListadoexcel dialog = new FormListadoexcel(null, true);
                dialog.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Walks the dropped files in order and loads at most one workbook. Example: dropping a.pdf,
     * b.xls and c.xls shows the error for a.pdf, then loads b.xls and stops, so c.xls is never
     * read.
     */
    private void handleDroppedFiles(List<File> archivos) {
        for (File archivo : archivos) {
            // The check only looks at the name and ignores case: "Lista.XLS" passes, but
            // "lista.xlsx" does not, because the name must end in ".xls".
            if (!archivo.getName().toLowerCase().endsWith(".xls")) {
                label.setText("Error: Solo se permiten archivos Excel.");
                label.setForeground(Color.RED);
                resetLabelAfterDelay(); // Solo restablecer el label si el archivo no es válido
                continue; // Pasar al siguiente archivo, si hay más archivos
            }

            // The green success text is set before processing; if consumirExcel hits a database or
            // file error, it overwrites this text with a red message.
            label.setText("Archivo Excel cargado: " + archivo.getName());
            label.setForeground(Color.GREEN);

            try {
                consumirExcel(archivo); // Lógica para procesar el archivo Excel
               
                
            } catch (Exception e) {
                // consumirExcel already catches file, format and database errors itself, so this
                // catch only sees other runtime failures that escape it.
                e.printStackTrace();
                label.setText("Error al procesar el archivo Excel.");
                label.setForeground(Color.RED);
            }

            // Restablecer el label después de cargar el archivo exitosamente
            resetLabelAfterDelay();
            // The reset timer is started whether processing succeeded or failed, so any message on
            // the label lasts about three seconds.
            break; // Procesar solo el primer archivo válido
        }
    }

    /**
     * javax.swing.Timer fires on the Swing event thread, so the label can be changed directly
     * inside the lambda; each call starts its own one-shot timer, and several invalid files
     * therefore start several timers.
     */
    private void resetLabelAfterDelay() {
        // Crear un Timer para restablecer el texto del label después de 3 segundos
        Timer timer = new Timer(3000, e -> { // 3000 ms = 3 segundos
            label.setText("Arrastra y suelta un archivo Excel aquí");
            label.setForeground(Color.BLACK); // Restablecer color del texto
        });
        timer.setRepeats(false); // Ejecutar solo una vez
        timer.start();
    }


   
    /**
     * Reads column A of the first sheet, looks up every code in detalle_compra with one query, and
     * rebuilds modelo in the workbook's row order. The 14 String values in each row line up with
     * the headers set in tabPopular.
     */
    public void consumirExcel(File archivo) {
        try {
            // Clearing first means that any failure below leaves an empty table rather than the
            // previous workbook's rows.
            modelo.setRowCount(0);
            // Abrir el archivo Excel
            Workbook workbook = Workbook.getWorkbook(archivo);
            // Only the first sheet is read; other sheets in the workbook are ignored.
            Sheet sheet = workbook.getSheet(0); // Obtener la primera hoja
            
            // Lista para almacenar los chasis ordenados como en el Excel
            List<String> chasisList = new ArrayList<>();
            
            // Recorrer las filas del Excel para obtener los chasis en el mismo orden
            for (int i = 0; i < sheet.getRows(); i++) {
                // Rows are read from index 0, so text in the first cell, such as a heading, is
                // looked up like any other code. Each value is trimmed, so " ABC123 " is searched
                // as "ABC123".
                Cell cell = sheet.getCell(0, i); // Suponiendo que los chasis están en la primera columna
                String chassis = cell.getContents();
                chasisList.add(chassis.trim());
            }

            // Cerrar el archivo Excel
            workbook.close();

            // Construir la consulta SQL dinámicamente con los chasis obtenidos
            StringBuilder sqlBuilder = new StringBuilder(
                "SELECT \n" +
                "    dc_chasis, \n" +                          // 1: CHASIS
                "    dc_id AS id, \n" +                        // 0: ID COMPRA
                "    detalle_compra.dc_fob AS fob, \n" +       // 2: PRECIO FOB
                "    dc_docjapon," +  // 3: DOC JAPÓN

                "    dc_otrosgastos AS otrosgastos,  \n" +     // 4: OTROS GASTOS
                "    dc_flete AS flete, \n" +                  // 5: FLETE
                "    dc_desconsolidada,\n" +                   // 6: DESCONSOLIDADA
                "    dc_garantia,\n" +                         // 7: GARANTÍA
                "    dc_gasto_locales,\n" +                    // 8: GASTOS LOCALES
                "    com_cotizacion,\n" +                      // 9: COTIZACIÓN
                "    dc_totalus AS totalus, \n" +              // 10: TOTAL US
                "    proveedors.nombre,\n" +                                 // 11: PROVEEDOR / NOMBRE
                "    COALESCE(emp_nombre || ' ' || emp_apelli, '') AS chofernombre,\n" + // 13: CHOFER
                
                "    CASE \n" +                                
                "        WHEN dc_cargadostock = 1 THEN 'EN STOCK' \n" +  // 12: ESTADO
                "        ELSE 'PENDIENTE' \n" +                      
                "    END AS estado \n" +
                
                "FROM detalle_compra\n" +
                "INNER JOIN compras ON compras.com_id = detalle_compra.dc_compra \n" +
                "LEFT JOIN proveedors ON proveedors.id = compras.com_proveedor\n" +
                "LEFT JOIN empleado on emp_nro = dc_chofer\n" +
                "WHERE detalle_compra.dc_borrado = 0 and dc_chasis IN ("
            );

            // Adds one bound placeholder per code; three codes give "IN (?,?,?) ORDER BY id ASC".
            // The codes are bound as parameters, not pasted into the SQL text.
            for (int i = 0; i < chasisList.size(); i++) {
                sqlBuilder.append("?");
                if (i < chasisList.size() - 1) {
                    sqlBuilder.append(",");
                }
            }
            // Output order does not drive the table; it only decides which record wins when two
            // undeleted records share a chassis, since later rows overwrite earlier ones in the
            // map.
            sqlBuilder.append(") ORDER BY id ASC");

            String sql = sqlBuilder.toString();

            // Mapa para almacenar los resultados encontrados en la tabla
            Map<String, String[]> resultadosMap = new HashMap<>();

            // The connection, the statement and, below, the result set are closed automatically
            // when this block exits, whether or not it fails.
            try (Connection conn = Conexion.conectar();
                 PreparedStatement ps = conn.prepareStatement(sql)) {

                // Asociar parámetros en el PreparedStatement
                for (int i = 0; i < chasisList.size(); i++) {
                    // JDBC parameters are numbered from 1, so code i goes to placeholder i + 1.
                    ps.setString(i + 1, chasisList.get(i));
                }

                // Ejecutar la consulta y llenar el mapa
                try (ResultSet rs = ps.executeQuery()) {
                    // Only undeleted records (dc_borrado = 0) that have a matching compras row
                    // come back; the supplier and employee joins are LEFT joins, so missing ones
                    // leave those fields NULL. In the query, COALESCE gives an empty driver name
                    // when the name concatenation is NULL.
                    while (rs.next()) {
                        String chassis = rs.getString("dc_chasis");
                        
                        // Slot positions follow the header order in tabPopular, not the SELECT
                        // order: the estado column goes to slot 12 and the driver name to slot 13.
                        String[] valor = new String[14];

                        valor[0] = rs.getString("id");
                        valor[1] = chassis; 
                        // getDouble returns 0 for a SQL NULL, so a missing amount is shown as the
                        // formatted zero from cambDecimal, not left blank.
                        valor[2] = ut.cambDecimal(rs.getDouble("fob"));
                        valor[3] = ut.cambDecimal(rs.getDouble("dc_docjapon"));
                        valor[4] =  ut.cambDecimal(rs.getDouble("otrosgastos"));
                        valor[5] =  ut.cambDecimal(rs.getDouble("flete"));
                        valor[6] =  ut.cambDecimal(rs.getDouble("dc_desconsolidada"));
                        valor[7] =  ut.cambDecimal(rs.getDouble("dc_garantia"));
                        valor[8] =  ut.cambDecimal(rs.getDouble("dc_gasto_locales"));    
                        valor[9] =  ut.cambDecimal(rs.getDouble("com_cotizacion"));
                        valor[10] = ut.cambDecimal(rs.getDouble("totalus"));
                        valor[11] = rs.getString("nombre");           
                        valor[12] = rs.getString("estado");
                        valor[13] = rs.getString("chofernombre");
                        
                        // Keyed by the chassis text as the database returned it. With duplicates,
                        // the record with the highest id stays, because rows arrive in ascending
                        // id order.
                        resultadosMap.put(chassis, valor);
                    }
                }

            } catch (Exception e) {
                // A failed connection or query is shown on the drop area, and nothing is listed.
                e.printStackTrace();
                label.setText("Error al consultar la base de datos.");
                label.setForeground(Color.RED);
                chasisList.clear();
            }

            // Llenar el modelo de la tabla según el orden de chasisList
            for (String chassis : chasisList) {
                // Each workbook row adds one table row, so a code listed twice in the sheet
                // appears twice. The lookup uses the trimmed workbook text, so it only matches a
                // key that is the same string.
                if (resultadosMap.containsKey(chassis)) {

                    modelo.addRow(resultadosMap.get(chassis));
                    
                } else {

                    // Keeps the unmatched code visible with only CHASIS and ESTADO filled; its
                    // null ID is what makes a double-click on this row show the error message.
                    String[] filaVacia = new String[14];
                    filaVacia[0] =   null;              // 0: ID COMPRA
                    filaVacia[1] =   chassis;              // 1: CHASIS
                    filaVacia[2] =  null;              // 2: PRECIO FOB
                    filaVacia[3] =  null;              // 3: DOC JAPÓN
                    filaVacia[4] =  null;              // 4: OTROS GASTOS
                    filaVacia[5] =  null;              // 5: FLETE
                    filaVacia[6] =  null;              // 6: DESCONSOLIDADA
                    filaVacia[7] =  null;              // 7: GARANTÍA
                    filaVacia[8] =  null;              // 8: GASTOS LOCALES
                    filaVacia[9] =  null;              // 9: COTIZACIÓN
                    filaVacia[10] = null;              // 10: TOTAL US
                    filaVacia[11] = null;              // 11: PROVEEDOR / NOMBRE
                    filaVacia[12] = "NO ENCONTRADO";   // 12: ESTADO
                    filaVacia[13] = null;              // 13: CHOFER
                    
                    modelo.addRow(filaVacia);

                    // Registrar en consola los chasis no encontrados
                    System.out.println("Chasis no encontrado: " + chassis);
                }
            }
            // Counts every listed row, found or not: five codes with three matches give 5. After a
            // database error the list was cleared, so the count is 0.
            txtCantidad.setText(String.valueOf(modelo.getRowCount()));

        } catch (IOException | BiffException e) {
            // A workbook that cannot be opened or parsed stops here before any query; the table
            // stays empty because it was cleared at the start.
            e.printStackTrace();
            label.setText("Error al procesar el archivo Excel.");
            label.setForeground(Color.RED);
        }
    }

   
   	/**
   	 * The single model behind tabla; tabPopular installs it, and consumirExcel clears and refills
   	 * it on every load.
   	 */
   	private final DefaultTableModel modelo = new DefaultTableModel();
   	/**
   	 * Shared utGen helper for decimal formatting and table copying, created once for all
   	 * instances.
   	 */
   	private static final utGen ut =  new utGen();
   	private List<String[]> listado;
   	private JButton btnImprimir;
   	private JButton btnSalir;
    private JButton jButton1;
    private JLabel jLabelCANTIDAD;
    private JPanel jPanel1;
    private JPanel jPanel11;
    private JPanel jPanel8;
    private JScrollPane jScrollPane;
    private JLabel label;
    private JLabel labelexcel;
    private JLabel lblListado;
    private JTable tabla;
    private JLabel txtCantidad;
	/**
	 * User number received through Login and passed to the detail form; it stays 0 when Login is
	 * never called, as in main.
	 */
	private int usuarios = 0;
	
    private static boolean actualizandoTabla = false;
    
   		/**
   		 * Installs modelo with the 14 column headers, sets the shared cell renderer, and turns off
   		 * editing and column reordering; the column positions used elsewhere depend on this header
   		 * order.
   		 */
   		private void tabPopular() {
   	   
	        tabla.setModel(modelo);
	        String[] dat = {"ID COMPRA", "CHASIS", "PRECIO FOB", "DOC JAPON", "OTROS GASTOS",
	       "FLETE", "DESCONSOLIDADA", "GARANTIA", "GASTOS LOCALES", "COTIZACION", "TOTAL US",
	       "PROVEEDOR", "ESTADO", "CHOFER"};
	        
	        // Passing null data yields zero rows with 14 columns, so the table starts empty.
	        modelo.setDataVector(null, dat);
	        tabla.setDefaultRenderer(Object.class, new RenderGenerico());
	        tabla.getTableHeader().setReorderingAllowed(false);
	        // With no default editor for Object columns, cells cannot be edited, even though
	        // DefaultTableModel reports every cell as editable.
	        tabla.setDefaultEditor(Object.class, null);
   		}

   		/**
   		 * Only the user number is kept; the login flag and the UsuarioVO are ignored.
   		 */
   		@Override
   		public void Login(int usuario, boolean login, UsuarioVO usua) {
   			this.usuarios = usuario;
   		}
   	
   		/**
   		 * Keyboard shortcuts trigger the buttons through doClick, so they run the same handlers as
   		 * a mouse click.
   		 */
   		private void botonGen(KeyEvent e){
   			  
   	        // F8 has no action; F10 clicks COPIAR, and F11 clicks SALIR, matching its caption.
   	        if (e.getKeyCode() == KeyEvent.VK_F8) {
   	        
   	     
   	        }		
   			
   			if (e.getKeyCode() == KeyEvent.VK_F10) {
   				btnImprimir.doClick();      	
   			} 
   			
   	        if (e.getKeyCode() == KeyEvent.VK_F11) {
   	            btnSalir.doClick();
   	        }
   		}
   		/**
   		 * Adds search and right-click filtering from swingbits, then a sorter that uses Comparador
   		 * for every column.
   		 */
   		private void aplicarSorter() {
   	        

   	        
   	        // apply() returns the table that the filter support was attached to; its model and
   	        // column count are read from it below.
   	        JTable tb = TableRowFilterSupport.forTable(tabla).searchable(true).enableRightClick(true).apply();
   	        // The sorter is built over tb's current model, so it must be rebuilt if the model is
   	        // ever replaced; the press of FILTRO after each load does this.
   	        TableRowSorter sorter = new TableRowSorter(tb.getModel());

   	        
   	        // Asignar el comparador a todas las columnas
   	        for (int i = 0; i < tb.getColumnCount(); i++) {
   	            // The comparator is set by column index, so the number of columns at the moment of
   	            // the press decides how many columns get it.
   	            sorter.setComparator(i, new Comparador());
   	        }
   	        
   			 sorter.addRowSorterListener(new RowSorterListener() {
   			        @Override
   			        public void sorterChanged(RowSorterEvent e) {
   			            if (!actualizandoTabla) {
   			            }
   			        }
   			    });
   	        
   	        
   			 // Setting the sorter makes view row indexes differ from model indexes; the
   			 // double-click handler reads through the view, so it follows the visible order.
   			 tb.setRowSorter(sorter);
   			
   	    }

   		
}
