-- Stand-in for the warehouse's cluster catalog: the local PostgreSQL server has no stv_slices, the
-- relation of the cluster's slices that the driver counts nodes in. One slice on one node.
CREATE TABLE IF NOT EXISTS stv_slices (node integer NOT NULL, slice integer NOT NULL);
INSERT INTO stv_slices (node, slice) SELECT 0, 0 WHERE NOT EXISTS (SELECT 1 FROM stv_slices);
