[playlist]
NumberOfEntries=1
File1=http://127.0.0.1:8765/radio52970/one
Title1=Radio52970 One
Length1=-1
Version=2
