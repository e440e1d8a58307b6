CREATE TABLE IF NOT EXISTS proveedors (
    id integer PRIMARY KEY,
    nombre varchar(100)
);

CREATE TABLE IF NOT EXISTS empleado (
    emp_nro integer PRIMARY KEY,
    emp_nombre varchar(60),
    emp_apelli varchar(60)
);

CREATE TABLE IF NOT EXISTS compras (
    com_id integer PRIMARY KEY,
    com_proveedor integer,
    com_cotizacion numeric(14,2)
);

CREATE TABLE IF NOT EXISTS detalle_compra (
    dc_id integer PRIMARY KEY,
    dc_compra integer,
    dc_chasis varchar(40),
    dc_fob numeric(14,2),
    dc_flete numeric(14,2),
    dc_otrosgastos numeric(14,2),
    dc_desconsolidada numeric(14,2),
    dc_garantia numeric(14,2),
    dc_gasto_locales numeric(14,2),
    dc_totalus numeric(14,2),
    dc_chofer integer,
    dc_cargadostock integer DEFAULT 0,
    dc_borrado integer DEFAULT 0,
    dc_docjapon numeric(14,2)
);
