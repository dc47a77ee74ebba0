-- CATALOG
coalesce($1, current_database()) = current_database()
-- JDBC_TYPE
case t.typname when 'bool' then -7 when 'bytea' then -4 when 'char' then 1 when 'bpchar' then 1
when 'int2' then 5 when 'int4' then 4 when 'int8' then -5 when 'oid' then -5 when 'float4' then 7 when 'float8' then 8
when 'numeric' then 2 when 'date' then 91 when 'time' then 92 when 'timetz' then 92 when 'timestamp' then 93
when 'timestamptz' then 93 when 'refcursor' then 1111 else case t.typcategory when 'A' then 2003 else 12 end end
-- SIZE
case t.typname when 'bpchar' then nullif(a.atttypmod - 4, -5) when 'varchar' then nullif(a.atttypmod - 4, -5)
when 'numeric' then nullif((a.atttypmod - 4) >> 16, -1) when 'int2' then 5 when 'int4' then 10 when 'int8' then 19
when 'oid' then 10 when 'float4' then 7 when 'float8' then 15 when 'bool' then 1 when 'char' then 1 when 'name' then 63
when 'date' then 13 when 'time' then 15 when 'timetz' then 21 when 'timestamp' then 29 when 'timestamptz' then 35 end
-- DIGITS
case when t.typname = 'numeric' and a.atttypmod > 0 then (a.atttypmod - 4) & 65535
when t.typname in ('int2', 'int4', 'int8', 'oid') then 0
when t.typname ~ '^time' then coalesce(nullif(a.atttypmod, -1), 6) end
-- RADIX
case when t.typname in ('int2', 'int4', 'int8', 'oid', 'float4', 'float8', 'numeric') then 10 end
-- DEFAULT
(select pg_get_expr(adbin, adrelid) from pg_attrdef where adrelid = a.attrelid and adnum = a.attnum)
-- ATTRIBUTE
{JDBC_TYPE}, t.typname, {SIZE}
-- ATTRIBUTE_REST
{DIGITS}, {RADIX}, case when a.attnotnull then 0 else 1 end, col_description(a.attrelid, a.attnum), {DEFAULT},
null, null, information_schema._pg_char_octet_length(t.oid, a.atttypmod), a.attnum,
case when a.attnotnull then 'NO' else 'YES' end, null, null, null, null
-- TABLE_TYPE
case when n.nspname ~ '^pg_temp' then 'TEMPORARY ' when n.nspname in ('pg_catalog', 'information_schema') then 'SYSTEM '
when n.nspname !~ '^pg_toast' then '' end || case c.relkind when 'r' then 'TABLE' when 'v' then 'VIEW'
when 'm' then 'MATERIALIZED VIEW' when 'f' then 'FOREIGN TABLE' when 'p' then 'PARTITIONED TABLE'
when 'S' then 'SEQUENCE' when 'i' then 'INDEX' end
-- ROUTINE_COLUMN
select p.oid, n.nspname s, p.proname f, p.prokind k, g.typ, coalesce(nullif(g.m, 'v'), 'i') m,
coalesce(nullif(g.name, ''), '$' || g.pos) c, g.pos from pg_proc p join pg_namespace n on n.oid = p.pronamespace,
unnest(coalesce(p.proallargtypes, p.proargtypes::oid[]), p.proargmodes, p.proargnames)
with ordinality g(typ, m, name, pos) where p.prokind in ('f', 'p')
union all select p.oid, n.nspname, p.proname, p.prokind, p.prorettype, 'r', 'returnValue', 0
from pg_proc p join pg_namespace n on n.oid = p.pronamespace where p.prokind = 'f' and p.prorettype <> 'void'::regtype
and not coalesce(p.proargmodes && '{o,b,t}', false)
-- CATALOG_ONLY
select current_database()
-- CATALOG_SCHEMA_ONLY
select nspname, current_database() from pg_namespace
where {CATALOG} and nspname !~ '^pg_(toast|temp)' and nspname like coalesce($2, '%') order by 1
-- TABLETYPE_ONLY
select distinct {TABLE_TYPE} from pg_class c join pg_namespace n on n.oid = c.relnamespace
where {TABLE_TYPE} is not null order by 1
-- TABLES
select * from (select current_database(), n.nspname, c.relname, {TABLE_TYPE} as type,
obj_description(c.oid, 'pg_class'), null, null, null, null, null
from pg_class c join pg_namespace n on n.oid = c.relnamespace
where {CATALOG} and n.nspname like coalesce($2, '%') and c.relname like coalesce($3, '%')) r
where type = any(string_to_array(coalesce($4, type), ',')) order by 4, 2, 3
-- COLUMNS
select current_database(), n.nspname, c.relname, a.attname, {ATTRIBUTE}, null, {ATTRIBUTE_REST},
case when a.attidentity <> '' or {DEFAULT} like 'nextval(%' then 'YES' else 'NO' end,
case when a.attgenerated <> '' then 'YES' else 'NO' end
from pg_attribute a join pg_class c on c.oid = a.attrelid join pg_namespace n on n.oid = c.relnamespace
join pg_type t on t.oid = a.atttypid where a.attnum > 0 and not a.attisdropped
and c.relkind in ('r', 'v', 'm', 'f', 'p') and {CATALOG} and n.nspname like coalesce($2, '%')
and c.relname like coalesce($3, '%') and a.attname like coalesce($4, '%') order by 2, 3, 17
-- COLUMN_PRIVILEGES
select table_catalog, table_schema, table_name, column_name, grantor, grantee, privilege_type, is_grantable
from information_schema.column_privileges where {CATALOG} and table_schema = coalesce($2, table_schema)
and table_name = coalesce($3, table_name) and column_name like coalesce($4, '%') order by 4, 7
-- TABLE_PRIVILEGES
select current_database(), n.nspname, c.relname, pg_get_userbyid(c.relowner), c.relacl::text[]
from pg_class c join pg_namespace n on n.oid = c.relnamespace where c.relkind in ('r', 'v', 'm', 'f', 'p')
and {CATALOG} and n.nspname like coalesce($2, '%') and c.relname like coalesce($3, '%') order by 2, 3
-- PRIMARY_KEYS
select current_database(), n.nspname, c.relname, a.attname, k.i, o.conname
from pg_constraint o join pg_class c on c.oid = o.conrelid join pg_namespace n on n.oid = c.relnamespace,
unnest(o.conkey) with ordinality k(attnum, i), pg_attribute a where a.attrelid = c.oid and a.attnum = k.attnum
and o.contype = 'p' and {CATALOG} and n.nspname = coalesce($2, n.nspname) and c.relname = coalesce($3, c.relname)
order by 4
-- FOREIGN_KEYS
select current_database(), pn.nspname, pc.relname, pa.attname, current_database(), fn.nspname, fc.relname, fa.attname,
k.i, position(o.confupdtype in 'crnad') - 1, position(o.confdeltype in 'crnad') - 1, o.conname,
(select relname from pg_class where oid = o.conindid),
case when not o.condeferrable then 7 when o.condeferred then 5 else 6 end
from pg_constraint o join pg_class pc on pc.oid = o.confrelid join pg_namespace pn on pn.oid = pc.relnamespace
join pg_class fc on fc.oid = o.conrelid join pg_namespace fn on fn.oid = fc.relnamespace,
unnest(o.confkey, o.conkey) with ordinality k(pk, fk, i), pg_attribute pa, pg_attribute fa
where pa.attrelid = pc.oid and pa.attnum = k.pk and fa.attrelid = fc.oid and fa.attnum = k.fk and o.contype = 'f'
and {CATALOG} and coalesce($4, current_database()) = current_database()
and pn.nspname = coalesce($2, pn.nspname) and pc.relname = coalesce($3, pc.relname)
and fn.nspname = coalesce($5, fn.nspname) and fc.relname = coalesce($6, fc.relname)
order by case when $3 is null then pn.nspname end, case when $3 is null then pc.relname end, 6, 7, 9
-- INDEX_INFO
select current_database(), n.nspname, c.relname, not x.indisunique, n.nspname, i.relname,
case am.amname when 'hash' then 2 else 3 end, k.o, pg_get_indexdef(i.oid, k.o::int, false),
case when am.amname <> 'btree' then null when x.indoption[k.o - 1] & 1 = 1 then 'D' else 'A' end,
case when $5 = 'true' then i.reltuples::int8 end, case when $5 = 'true' then i.relpages::int8 end,
pg_get_expr(x.indpred, x.indrelid) from pg_index x join pg_class c on c.oid = x.indrelid
join pg_class i on i.oid = x.indexrelid join pg_am am on am.oid = i.relam join pg_namespace n on n.oid = c.relnamespace,
generate_series(1, x.indnkeyatts) k(o) where {CATALOG} and n.nspname = coalesce($2, n.nspname)
and c.relname = coalesce($3, c.relname) and (x.indisunique or $4 <> 'true') order by 4, 7, 6, 8
-- BEST_ROW_IDENTIFIER
select 2, a.attname, {ATTRIBUTE}, null, {DIGITS}, 1 from (select x.indrelid, x.indkey
from pg_index x join pg_class c on c.oid = x.indrelid join pg_namespace n on n.oid = c.relnamespace
where x.indisunique and x.indpred is null and 0 <> all(x.indkey) and $4::int <= 2 and {CATALOG}
and n.nspname = coalesce($2, n.nspname) and c.relname = $3 and ($5 = 'true' or not exists (select from pg_attribute
where attrelid = x.indrelid and attnum = any(x.indkey) and not attnotnull))
order by x.indisprimary desc, x.indexrelid limit 1) b
join pg_attribute a on a.attrelid = b.indrelid and a.attnum = any(b.indkey) join pg_type t on t.oid = a.atttypid
-- VERSION_COLUMNS
select null, a.attname, 1111, t.typname, 6, 6, null, 2 from pg_attribute a
join pg_class c on c.oid = a.attrelid join pg_namespace n on n.oid = c.relnamespace join pg_type t on t.oid = a.atttypid
where a.attname = 'ctid' and {CATALOG} and n.nspname = coalesce($2, n.nspname) and c.relname = $3
-- PROCEDURES
select current_database(), n.nspname, p.proname, null, null, null, obj_description(p.oid, 'pg_proc'),
case when p.prokind = 'p' or p.prorettype = 'void'::regtype then 1 else 2 end, p.proname || '_' || p.oid
from pg_proc p join pg_namespace n on n.oid = p.pronamespace where p.prokind in ('f', 'p')
and {CATALOG} and n.nspname like coalesce($2, '%') and p.proname like coalesce($3, '%') order by 2, 3, 9
-- FUNCTIONS_JDBC4
select current_database(), n.nspname, p.proname, obj_description(p.oid, 'pg_proc'),
case when p.proretset then 2 else 1 end, p.proname || '_' || p.oid
from pg_proc p join pg_namespace n on n.oid = p.pronamespace where p.prokind = 'f'
and {CATALOG} and n.nspname like coalesce($2, '%') and p.proname like coalesce($3, '%') order by 2, 3, 6
-- PROCEDURE_COLUMNS
select current_database(), r.s, r.f, r.c, position(r.m in 'ibtor'), {JDBC_TYPE}, t.typname, null, null,
null, null, 2, null, null, null, null, null, r.pos, '', r.f || '_' || r.oid
from ({ROUTINE_COLUMN}) r join pg_type t on t.oid = r.typ where {CATALOG} and r.s like coalesce($2, '%')
and r.f like coalesce($3, '%') and r.c like coalesce($4, '%') order by 2, 3, 20, 18
-- FUNCTION_COLUMNS_JDBC4
select current_database(), r.s, r.f, r.c, position(r.m in 'ibort'), {JDBC_TYPE}, t.typname, null, null,
null, null, 2, null, null, r.pos, '', r.f || '_' || r.oid
from ({ROUTINE_COLUMN}) r join pg_type t on t.oid = r.typ where r.k = 'f' and {CATALOG} and r.s like coalesce($2, '%')
and r.f like coalesce($3, '%') and r.c like coalesce($4, '%') order by 2, 3, 17, 15
-- UDTS
select * from (select current_database(), n.nspname, u.typname, null, case u.typtype when 'c' then 2002 else 2001 end d,
obj_description(u.oid, 'pg_type'), case when u.typtype = 'd' then {JDBC_TYPE} end
from pg_type u join pg_namespace n on n.oid = u.typnamespace left join pg_type t on t.oid = u.typbasetype
where (u.typtype = 'd' or u.typtype = 'c' and (select relkind from pg_class where oid = u.typrelid) = 'c')
and {CATALOG} and n.nspname like coalesce($2, '%') and u.typname like coalesce($3, '%')) r
where d::text = any(string_to_array(coalesce($4, d::text), ',')) order by 5, 2, 3
-- SUPER_TABLES
select current_database(), n.nspname, c.relname, p.relname from pg_inherits i join pg_class c on c.oid = i.inhrelid
join pg_class p on p.oid = i.inhparent join pg_namespace n on n.oid = c.relnamespace
where {CATALOG} and n.nspname like coalesce($2, '%') and c.relname like coalesce($3, '%') order by 2, 3
-- ATTRIBUTES
select current_database(), n.nspname, u.typname, a.attname, {ATTRIBUTE}, {ATTRIBUTE_REST}
from pg_type u join pg_class c on c.oid = u.typrelid and c.relkind = 'c' join pg_namespace n on n.oid = u.typnamespace
join pg_attribute a on a.attrelid = c.oid join pg_type t on t.oid = a.atttypid where a.attnum > 0 and not a.attisdropped
and {CATALOG} and n.nspname like coalesce($2, '%') and u.typname like coalesce($3, '%')
and a.attname like coalesce($4, '%') order by 2, 3, 16
-- PSEUDO_COLUMNS_JDBC41
select current_database(), n.nspname, c.relname, a.attname, {JDBC_TYPE}, {SIZE}, {DIGITS}, {RADIX},
'NO_USAGE_RESTRICTIONS', null, null, 'NO' from pg_attribute a join pg_class c on c.oid = a.attrelid
join pg_namespace n on n.oid = c.relnamespace join pg_type t on t.oid = a.atttypid
where a.attnum < 0 and c.relkind in ('r', 'm', 'p') and {CATALOG} and n.nspname like coalesce($2, '%')
and c.relname like coalesce($3, '%') and a.attname like coalesce($4, '%') order by 2, 3, 4
