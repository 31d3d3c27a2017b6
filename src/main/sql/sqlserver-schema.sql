-- The customer's SQL Server tables that the kiosk reads and writes.
CREATE TABLE EmployeeFingerTemplates (EmployeeID NVARCHAR(50), TemplateData VARBINARY(MAX));
CREATE TABLE EmployeeClockStatus (EmployeeID NVARCHAR(50), EmpStatus NVARCHAR(20), TimeStamp NVARCHAR(20));
CREATE TABLE EmployeeClockStatusLog (EmployeeID NVARCHAR(50), EmpStatus NVARCHAR(20), TimeStamp NVARCHAR(20), DeviceID NVARCHAR(50));
CREATE TABLE EmployeePromptResponses (EmployeeID NVARCHAR(50), LogDate NVARCHAR(20), Response1 NVARCHAR(10), Response2 NVARCHAR(10), Response3 NVARCHAR(10), Signature VARBINARY(MAX));
CREATE TABLE Employee (BadgeNo NVARCHAR(20), EmployeeNo NVARCHAR(20), FirstName NVARCHAR(50), MiddleName NVARCHAR(50), LastName NVARCHAR(50), TandemElement NVARCHAR(20), H2A NVARCHAR(10), strCrew NVARCHAR(50), Active BIT, strSequence NVARCHAR(10), strSupervisor NVARCHAR(10));
