-- The server's data: compile logs, cross references and saves of remote files.
-- Entries of the compile log of a source, by the source's IFS path
CREATE TABLE IF NOT EXISTS compile_log (
	entseq serial PRIMARY KEY,
	ifspth varchar(1024) NOT NULL,
	enttyp varchar(10) NOT NULL,
	entsev integer NOT NULL DEFAULT 0,
	entpos integer NOT NULL DEFAULT 0,
	enttxt varchar(1024) NOT NULL DEFAULT ''
);
-- Cross-reference objects
CREATE TABLE IF NOT EXISTS xref_object (
	mdobjn varchar(128) NOT NULL,
	mdobjl varchar(10) NOT NULL,
	mdobjt varchar(10) NOT NULL,
	mdobja varchar(10) NOT NULL DEFAULT '',
	usratr varchar(10) NOT NULL DEFAULT '',
	mdagp varchar(10) NOT NULL DEFAULT '',
	mdlvl varchar(10) NOT NULL DEFAULT '',
	usrobj varchar(128) NOT NULL DEFAULT '',
	usrlib varchar(10) NOT NULL DEFAULT '',
	usrtyp varchar(10) NOT NULL DEFAULT '',
	PRIMARY KEY (mdobjn, mdobjl, mdobjt)
);
-- The object (mdobjn, mdobjl, mdobjt) uses the object (usen, usel, uset)
CREATE TABLE IF NOT EXISTS xref_use (
	mdobjn varchar(128) NOT NULL,
	mdobjl varchar(10) NOT NULL,
	mdobjt varchar(10) NOT NULL,
	usen varchar(128) NOT NULL,
	usel varchar(10) NOT NULL,
	uset varchar(10) NOT NULL,
	PRIMARY KEY (mdobjn, mdobjl, mdobjt, usen, usel, uset),
	FOREIGN KEY (mdobjn, mdobjl, mdobjt) REFERENCES xref_object ON DELETE CASCADE,
	FOREIGN KEY (usen, usel, uset) REFERENCES xref_object ON DELETE CASCADE
);
-- Remote files saved from the workbench
CREATE TABLE IF NOT EXISTS file_save (
	seq serial PRIMARY KEY,
	operation varchar(10) NOT NULL,
	ifspth varchar(1024) NOT NULL,
	usrid varchar(10) NOT NULL DEFAULT '',
	saved timestamp NOT NULL DEFAULT now()
);
