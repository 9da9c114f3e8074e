[playlist]
NumberOfEntries=2
File1=http://127.0.0.1:8765/radio32248/one
Title1=Radio32248 One
Length1=-1
File2=http://127.0.0.1:8765/radio32248/two
Title2=Radio32248 Two
Length2=-1
Version=2
