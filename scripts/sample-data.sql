-- A little data to try the plug-in with: the compile log of scripts/sample-ifs/home/mduser/qrpglesrc/hello.rpgle
-- (set IFS_FOLDER to scripts/sample-ifs to open it) and a few cross-reference objects.
DELETE FROM compile_log WHERE ifspth = '/home/mduser/qrpglesrc/hello.rpgle';
INSERT INTO compile_log (ifspth, enttyp, entsev, entpos, enttxt) VALUES
	('/home/mduser/qrpglesrc/hello.rpgle', 'CMPINF', 0, 0, 'Compile of HELLO started'),
	('/home/mduser/qrpglesrc/hello.rpgle', 'CMPERR', 30, 3, 'RNF7030: The name TEX is not defined'),
	('/home/mduser/qrpglesrc/hello.rpgle', 'CMPERR', 20, 2, 'RNF7031: The name TEXT is not referenced'),
	('/home/mduser/qrpglesrc/hello.rpgle', 'CMPEND', 30, 0, 'Program HELLO not created');
INSERT INTO xref_object VALUES
	('HELLO', 'MDLIB', '*PGM', 'RPGLE', 'RPGLE', 'APP', 'DEV', 'HELLO', 'MDLIB', '*PGM'),
	('CUSTFILE', 'MDLIB', '*FILE', 'PF', 'PF', 'APP', 'DEV', 'CUSTFILE', 'MDLIB', '*FILE'),
	('PRTCUST', 'MDLIB', '*PGM', 'CLLE', 'CLLE', 'APP', 'PRD', 'PRTCUST', 'MDLIB', '*PGM')
	ON CONFLICT DO NOTHING;
INSERT INTO xref_use VALUES
	('HELLO', 'MDLIB', '*PGM', 'CUSTFILE', 'MDLIB', '*FILE'),
	('PRTCUST', 'MDLIB', '*PGM', 'HELLO', 'MDLIB', '*PGM')
	ON CONFLICT DO NOTHING;
